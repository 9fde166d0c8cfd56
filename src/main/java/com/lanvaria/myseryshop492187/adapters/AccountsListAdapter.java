/*
 * Adapts a list of Account objects to rows of a list widget, inflating item_accounts_list for each
 * new row. The count and the item lookup read the list passed to the constructor, so that list is
 * where the rows come from. Rows are recycled: getView inflates a row only when none is offered,
 * and keeps a ViewHolder in the view's tag so a reused row skips the setup.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Account;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class AccountsListAdapter extends ArrayAdapter<Account> {

    /**
     * Kept by reference, so getCount and getItem see whatever the caller's list holds at the
     * moment they are called.
     */
    private List<Account> accounts;
    private Activity activity;
    private LayoutInflater inflater;
    private SharedMethods sharedMethods;

    //**********************************************************************************************
    public AccountsListAdapter(Activity activity, List<Account> accounts) {
        super();
        this.activity = activity;
        this.accounts = accounts;

        sharedMethods = new SharedMethods(activity);

        // The inflater is fetched once here and reused for every row that has to be inflated.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //**********************************************************************************************
    @Override
    public int getCount() {
        return accounts.size();
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public Account getItem(int i) {
        return accounts.get(i);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public long getItemId(int i) {
        // The row id is just the position, so an account's id changes if the list is reordered or
        // an entry is removed ahead of it.
        return i;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and tagged
        // with a new holder; otherwise the holder stored in the tag is reused and nothing is
        // inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_accounts_list, parent, false);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        return convertView;
    }
    //**********************************************************************************************

    private void initView( View rowView, ViewHolder viewHolder ) {
    }
    //**********************************************************************************************

    public static class ViewHolder {
    }
}
