/*
 * Shows the signed-in user's credential card: photo, capitalised full name, RUT, and a support
 * address and phone chosen by the user's country. The user is read once from Rocketpin in
 * onCreate. initUI then finds the views and draws the logo, and setUI fills them, so setUI relies
 * on both having run first. Country matching accepts some two-letter and three-letter codes; any
 * other code leaves the two contact fields empty.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.apache.commons.lang3.text.WordUtils;

public class CredentialActivity extends AppCompatActivity {

	private Activity activity;
	private TextView textViewName;
	private TextView textViewRut;
	private TextView textViewAddress;
	private TextView textViewPhoneNumber;
	private ImageView imageViewProfile;
	private ImageView imageViewIcon;
	private SharedMethods sharedMethods;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credential);
		this.activity = this;
		sharedMethods = new SharedMethods(this);
		user = Rocketpin.getInstance().getUser(activity);
		setTranslucentStatus();
		initUI();
		setUI();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	/**
	 * Unlike the other screens, only the bottom is padded, so the content runs up under the
	 * translucent status bar.
	 */
	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			findViewById(R.id.relativeLayoutBackgroud).setPadding(0, 0, 0, sharedMethods.getSoftbuttonsbarHeight());
		}
	}

	private void initUI() {
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewRut = (TextView) findViewById(R.id.textViewRut);
		textViewAddress = (TextView) findViewById(R.id.textViewAddress);
		textViewPhoneNumber = (TextView) findViewById(R.id.textViewPhoneNumber);
		imageViewProfile = (ImageView) findViewById(R.id.imageViewProfile);
		imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
		imageViewIcon.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.rocketpin_logo, 400, 100, R.style.NeutralLogo));
	}

	private void setUI() {
		// An empty image URL keeps the placeholder URL. Otherwise the density is appended after
		// "&", which assumes the stored URL already carries a query string.
		String url = Cons.PLACEHOLDER_URL_PROFILE;
		if (user.getImageUrl().length() > 0) {
			url = user.getImageUrl() + "&density=" + sharedMethods.getDensity();
		}

		// A failed load falls back to the placeholder through Picasso's error drawable. An
		// exception thrown while building the request sets the same placeholder directly.
		try {
			Picasso.with(this).load(url).error(R.drawable.profile_placeholder).transform(new CircleTransform()).into(imageViewProfile);
		} catch (Exception e) {
			imageViewProfile.setImageResource(R.drawable.profile_placeholder);
		}

		textViewName.setText(WordUtils.capitalize(user.getFullName()));

		textViewRut.setText(user.getRut());

		String address = "";
		String phoneNumber = "";

		// The switch matches on the value named ISO3, but two-letter and three-letter forms are
		// both listed for Chile, Mexico and Argentina. Uruguay matches only on its three-letter
		// code.
		switch (Rocketpin.getInstance().getUser(activity).getCountry().getShortNameISO3()) {
		case "CL":
		case "CHL":
			address = "Avenida Muestra 200, Oficina 10, Comuna Dos.";
			phoneNumber = "+00 000 00 002";
			break;

		case "URY":
			address = "Pasaje Modelo 400 of. 4, Ciudad Cuatro.";
			phoneNumber = "+000 0000 0004";
			break;
		case "MX":
		case "MEX":
			address = "Calle Ficticia 300, Colonia Tres, Ciudad Tres";
			phoneNumber = "+00 000 000 0003";
			break;
		case "AR":
		case "ARG":
			address = "Calle Ejemplo 100, Barrio Uno, Ciudad Uno.";
			phoneNumber = "11 0000-0001";
			break;
		}

		textViewAddress.setText(address);
		textViewPhoneNumber.setText(phoneNumber);

	}
}
