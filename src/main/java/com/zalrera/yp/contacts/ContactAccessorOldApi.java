/*
 * Saves a business listing as a phone contact through the deprecated android.provider.Contacts
 * provider, in one of two ways. saveContact fills the insert intent from getContactInserterIntent
 * with the business name, work phone and work postal address, then starts it so the contacts
 * screen does the saving. saveContactNow writes the same three values straight into the provider
 * through the context's ContentResolver.
 */
package com.zalrera.yp.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;

import com.zalrera.yp.model.BusinessListing;

@SuppressWarnings("deprecation")
public class ContactAccessorOldApi extends ContactAccessor {

	@Override
	public boolean saveContact(Context context, BusinessListing business) {
		Intent in = getContactInserterIntent();

		in.putExtra(Contacts.Intents.Insert.NAME, business.getDetails().getBusinessName());
		in.putExtra(Contacts.Intents.Insert.PHONE, business.getDetails().getPrettyPhone());
		in.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.Phones.TYPE_WORK);
		in.putExtra(Contacts.Intents.Insert.POSTAL, business.getPlacemark().getThoroughfare() + " " + business.getPlacemark().getAddress2());
		in.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);

		// Needed because the context may not be an Activity, and starting an activity from a
		// non-Activity context without this flag fails.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(in);

		// Returns true once the screen is launched, whether or not the user then saves.
		return true;
	}

	@Override
	public boolean saveContactNow(Context context, BusinessListing business) {
		// put main info in contact
		ContentValues values = new ContentValues();
		values.put(Contacts.People.NAME, business.getDetails().getBusinessName());
		values.put(Contacts.People.STARRED, 0);
		// The person row must be inserted first, because its returned URI is the parent path for
		// the address and phone rows below.
		Uri contactUri = context.getContentResolver().insert(Contacts.People.CONTENT_URI, values);

		// add address
		Uri contactMethodUri = Uri.withAppendedPath(contactUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
		// Clearing drops the name and starred columns so they are not written into the address
		// row; the phone step clears again for the same reason.
		values.clear();
		values.put(Contacts.ContactMethodsColumns.KIND, Contacts.KIND_POSTAL);
		values.put(Contacts.ContactMethodsColumns.DATA, business.getPlacemark().getThoroughfare() + " " + business.getPlacemark().getAddress2());
		values.put(Contacts.ContactMethodsColumns.TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
		context.getContentResolver().insert(contactMethodUri, values);

		// add phones
		Uri phonesUri = Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
		values.clear();
		values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_WORK);
		values.put(Contacts.Phones.NUMBER, business.getDetails().getPrettyPhone());
		context.getContentResolver().insert(phonesUri, values);

		return true;
	}

	@Override
	public Intent getContactInserterIntent() {
		return new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
	}

}
