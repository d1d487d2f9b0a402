/*
 * Collects the data for a new user account, checks it locally and sends a registration request
 * through ServerClient, then reports the outcome in a dialog. onCreate builds the country spinner
 * from the platform's locales. It also creates the ServerClient with a Handler whose ResultHandler
 * callback receives the server's result code. onButtonOKClick checks email and password in a fixed
 * order and stores a code in the shared resultCode field on the first failure; if all checks pass,
 * it disables the OK button and sends the request. showResultDialog turns resultCode into a
 * message, and only a code of 0 returns the email and password to the caller and finishes the
 * activity.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltefen.purchase.ServerClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAccountCreateActivity extends Activity
{
    /**
     * Created in onCreate and, if that creation threw and left it null, created again in
     * onButtonOKClick before sending; its replies arrive through handler.
     */
    private ServerClient connection;
    /**
     * Built during onCreate on the UI thread, so it uses the main looper and ResultHandler runs on
     * the UI thread, where it may show a dialog.
     */
    private Handler handler;

    /**
     * Set by onButtonOKClick and read again later by the dialog's OK listener to build the result
     * passed back to the caller.
     */
    private String email;
    private String password;

    /**
     * Optional fields, read without any checks, so they may be empty strings; they are passed to
     * the request unchanged.
     */
    private String firstName;
    private String lastName;
    private String street;
    private String streetNo;
    private String postCode;
    private String city;
    private String country;
    private String phone;
    private boolean newsletter;

    private Spinner countrySpinner;
    private Button buttonOK;

    /**
     * Shared between validation, the server callback and the dialog: 0 means success, 94 to 99 are
     * set by the local checks in onButtonOKClick, and other values come from ServerClient as
     * msg.what.
     */
    private int resultCode;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutResources.activity_useraccountcreate);

        handler = new Handler(new ResultHandler());

        try
        {
            // If this throws, connection stays null and onButtonOKClick tries again when the user
            // submits.
            connection = new ServerClient(getApplicationContext(), true, handler);
        }
        catch (Exception ex)
        {
            Log.e("UserAccountCreate", "Exception: " + ex.getMessage());
        }

        Locale[] localeList = Locale.getAvailableLocales();
        ArrayList<Country> countryList = new ArrayList<Country>();

        // Several locales can share one country, and locales without a country have an empty
        // display country. The loop skips the empty ones and keeps only the first locale for each
        // display name, so that locale's code is the one stored. Each new name is checked by a
        // linear scan of countryList.
        for (Locale locale : localeList)
        {
            String countryName = locale.getDisplayCountry();
            if (countryName.length() > 0)
            {
                boolean found = false;
                for (Country country : countryList)
                {
                    if (country.name.equals(countryName))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    Country country = new Country();
                    country.code = locale.getCountry();
                    country.name = locale.getDisplayCountry();
                    countryList.add(country);
                }
            }
        }

        // Orders the spinner entries by display name, ignoring case.
        Collections.sort(countryList, new CountryComparator());

        countrySpinner = (Spinner) findViewById(ResourceIds.Ids.UserAccountSpinnerCountry);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Change the color of the text shown in the spinner box
                TextView txtView = (TextView) parent.getChildAt(0);
                // The child can be null before the spinner has laid out the view for the selected
                // item.
                if (txtView != null)
                {
                    txtView.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }

        });

        CountryAdapter adapter = new CountryAdapter(this, android.R.layout.simple_spinner_item, countryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);

        // If no entry's code equals the default locale's country, no selection is made and the
        // spinner keeps its first entry.
        String localeCountry = Locale.getDefault().getCountry();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            Country country = adapter.getItem(i);

            if (country.code.equals(localeCountry))
            {
                countrySpinner.setSelection(i);
                break;
            }
        }

        buttonOK = (Button) findViewById(ResourceIds.Ids.UserAccountCreateButtonOK);
    }


    //-------------------------------------------------------------------------
    public void onButtonOKClick(View view)
    {
        // The checks run in order and the first failure sets its code, shows the dialog and
        // returns. For example, an empty email gives 94 without the format check, and a
        // five-character password that passes the earlier checks gives 98.
        EditText editEmail = (EditText) findViewById(ResourceIds.Ids.UserAccountEditEmail);
        EditText editEmail2 = (EditText) findViewById(ResourceIds.Ids.UserAccountEditEmail2);
        EditText editPassword = (EditText) findViewById(ResourceIds.Ids.UserAccountEditPassword);
        EditText editPassword2 = (EditText) findViewById(ResourceIds.Ids.UserAccountEditPassword2);

        email = editEmail.getText().toString();
        password = editPassword.getText().toString();

        if (email.length() == 0)
        {
            resultCode = 94;
            showResultDialog();
            return;
        }

        if (!isValidEmail(email))
        {
            resultCode = 95;
            showResultDialog();
            return;
        }

        // The confirmation must match exactly, including case.
        if (!email.equals(editEmail2.getText().toString()))
        {
            resultCode = 96;
            showResultDialog();
            return;
        }

        if (password.length() == 0)
        {
            resultCode = 97;
            showResultDialog();
            return;
        }

        if (password.length() < 6)
        {
            resultCode = 98;
            showResultDialog();
            return;
        }

        if (!password.equals(editPassword2.getText().toString()))
        {
            resultCode = 99;
            showResultDialog();
            return;
        }

        // read additional, optional information
        EditText editFirstName = (EditText) findViewById(ResourceIds.Ids.UserAccountEditFirstName);
        EditText editLastName = (EditText) findViewById(ResourceIds.Ids.UserAccountEditLastName);
        EditText editStreet = (EditText) findViewById(ResourceIds.Ids.UserAccountEditStreet);
        EditText editStreetNo = (EditText) findViewById(ResourceIds.Ids.UserAccountEditStreetNo);
        EditText editPostCode = (EditText) findViewById(ResourceIds.Ids.UserAccountEditPostCode);
        EditText editCity = (EditText) findViewById(ResourceIds.Ids.UserAccountEditCity);
        EditText editPhone = (EditText) findViewById(ResourceIds.Ids.UserAccountEditPhone);

        firstName = editFirstName.getText().toString();
        lastName = editLastName.getText().toString();
        street = editStreet.getText().toString();
        streetNo = editStreetNo.getText().toString();
        postCode = editPostCode.getText().toString();
        city = editCity.getText().toString();

        // Stays empty when the spinner has no selected item.
        country = "";
        Country selectedCountry = (Country)countrySpinner.getSelectedItem();
        if (selectedCountry != null)
            country = selectedCountry.code;

        phone = editPhone.getText().toString();

        CheckBox boxNewsletter = (CheckBox) findViewById(ResourceIds.Ids.UserAccountCheckNewsletter);
        newsletter = boxNewsletter.isChecked();

        // If creating the client fails again, the method logs and returns without sending, and the
        // button stays enabled so the user can try once more.
        if (connection == null)
        {
            try
            {
                connection = new ServerClient(getApplicationContext(), true, handler);
            }
            catch (Exception ex)
            {
                Log.e("UserAccountCreate", "Exception: " + ex.getMessage());
                return;
            }
        }

        // Disabled so that repeated taps cannot send a second request while one is pending;
        // showResultDialog enables it again.
        buttonOK.setEnabled(false);

        connection.requestRegistration(email, password,
                firstName, lastName, street, streetNo, postCode, city, country, phone, newsletter);
    }


    //-------------------------------------------------------------------------
    /** Displays the result of the input checks or of the user account creation request.
     */
    private void showResultDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        Resources resources = getResources();

        String message = "";
        // Any nonzero code, local or from the server, gets the failure title.
        if (resultCode == 0)
        {
            builder.setTitle(resources.getString(ResourceIds.StringIds.useraccount_create_title_ok));
        }
        else
        {
            builder.setTitle(resources.getString(ResourceIds.StringIds.useraccount_create_title_fail));
        }
        // Server codes 3 and -4 and local codes 94 to 99 each map to a string. Codes -4 and 94
        // share the no-email text, and any other nonzero code shows the unknown-error text.
        switch (resultCode)
        {
            case 0:
                message = resources.getString(ResourceIds.StringIds.useraccount_create_ok);
                break;

            case 3:
                message = resources.getString(ResourceIds.StringIds.statuscheck_userexists);
                break;

            case -4:
                message = resources.getString(ResourceIds.StringIds.statuscheck_noemail);
                break;

            case 94:
                message = resources.getString(ResourceIds.StringIds.statuscheck_noemail);
                break;

            case 95:
                message = resources.getString(ResourceIds.StringIds.statuscheck_novalidemail);
                break;

            case 96:
                message = resources.getString(ResourceIds.StringIds.statuscheck_emailsdiffer);
                break;

            case 97:
                message = resources.getString(ResourceIds.StringIds.statuscheck_nopwd);
                break;

            case 98:
                message = resources.getString(ResourceIds.StringIds.statuscheck_pwdshort);
                break;

            case 99:
                message = resources.getString(ResourceIds.StringIds.statuscheck_pwdsdiffer);
                break;

            default:
                message = resources.getString(ResourceIds.StringIds.statuscheck_acterror_unknownerror);
                break;
        }

        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // A failure only closes the dialog, so the entered data stays in place for
                // correction.
                if (resultCode == 0)
                {
                    String[] result = new String[] { email, password };

                    Intent intent = new Intent();
                    // The caller receives a String array under "UAResult", with the email at index
                    // 0 and the password at index 1.
                    intent.putExtra("UAResult", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Skipped when the activity is already finishing, for example when the server reply
        // arrives after the user left, because its window is going away.
        if (!isFinishing())
        {
            builder.show();
        }

        // Runs for every result, including local check failures where the button was never
        // disabled.
        buttonOK.setEnabled(true);
    }


    /** Returns true if the specified string is a valid email address. */
    private boolean isValidEmail(String address)
    {
        // The local part allows word characters, dots and hyphens. After the at sign there must be
        // one or more labels, each ending in a dot, then at least two letters in any case. A
        // domain with no dot, or one ending in a single letter, fails.
        String pattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(address);
        return m.matches();
    }


    //-------------------------------------------------------------------------
    /** Sorts countries. */
    private class CountryComparator implements Comparator
    {
        @Override
        public int compare(Object left, Object right)
        {
            return compareCountries((Country) left, (Country) right);
        }

        /**
         * The identity check returns 0 at once for the same object; otherwise names are compared
         * ignoring case.
         */
        public int compareCountries(Country left, Country right)
        {
            if (left == right)
                return 0;

            return left.name.compareToIgnoreCase(right.name);
        }
    }


    //-------------------------------------------------------------------------
    /** Holds info of a country. */
    private class Country
    {
        public String code;
        public String name;

        @Override
        public String toString()
        {
            // ArrayAdapter uses toString for its dropdown rows, so the open list shows the country
            // names.
            return name;
        }
    }


    //-------------------------------------------------------------------------
    /** Handles messages from ServerClient. */
    private class ResultHandler implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // msg.what holds the result code reported by ServerClient.
            resultCode = msg.what;

            // resultCode must be set before this call, because the dialog and its OK listener both
            // read that field; returning true marks the message as handled.
            showResultDialog();

            return true;
        }
    }


    //-------------------------------------------------------------------------
    /** Displays the name of a country. */
    private class CountryAdapter extends ArrayAdapter<Country>
    {
        public CountryAdapter(Context context, int textViewResourceId, ArrayList<Country> list)
        {
            super(context, textViewResourceId, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Builds the view shown in the closed spinner box by inflating a new item view on each
            // call and filling it with the country name; the dropdown rows come from the base
            // class using the dropdown resource.
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(android.R.layout.simple_spinner_item, null);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            Country country = getItem(position);
            textView.setText(country.name);

            return view;
        }
    }
}
