/*
 * Support chat screen that shows a list of Chat items in a ListView anchored to the bottom.
 * onCreate sets the layout and calls initActivity so the inherited helpers exist. It then wires
 * the send button and binds the adapter through getData. Sending clears the input when it holds
 * non-blank text and then rebinds the list. chatArrayList is created empty in onCreate and is the
 * only data source the adapter reads.
 */
package com.lanvaria.myseryshop492187.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.ChatAdapter;
import com.lanvaria.myseryshop492187.models.Chat;

import java.util.ArrayList;

public class ChatActivity extends BaseActivity {

	private Button buttonSend;
	private EditText editTextMessage;
	private ListView listViewMessages;
	private ChatAdapter adapter;
	private ArrayList<Chat> chatArrayList;
	private int conversationId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initActivity();
		sharedMethods.trackFabricEvent(activity.getLocalClassName());
		setActionBar(getString(R.string.support_center_title), 1);
		chatArrayList = new ArrayList<>();
		initUI();
		getData();
	}

	private void initUI() {
		listViewMessages = (ListView) findViewById(R.id.listViewMessages);
		editTextMessage = (EditText) findViewById(R.id.editTextMessage);
		buttonSend = (Button) findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
	}

	private void sendMessage() {
		// Whitespace-only input is ignored, so the field is cleared only when it holds real text.
		if (editTextMessage.getText().toString().trim().length() > 0) {
			String conversationIdString = Integer.toString(conversationId);
			String message = editTextMessage.getText().toString();
			editTextMessage.setText("");
			getData();
		}

	}

	private void getData() {

		setListAdapter();

	}

	/**
	 * A new adapter is built on each call instead of notifying the old one. Always-scroll
	 * transcript mode together with stack-from-bottom keeps the newest row in view as the list
	 * grows.
	 */
	private void setListAdapter() {
		adapter = new ChatAdapter(activity, chatArrayList);
		listViewMessages.setAdapter(adapter);
		listViewMessages.setSelection(chatArrayList.size() - 1);
		listViewMessages.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listViewMessages.setStackFromBottom(true);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		super.onBackPressed();
	}
}
