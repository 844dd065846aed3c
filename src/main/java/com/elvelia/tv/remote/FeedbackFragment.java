/*
 * Shows a text form whose send action in the options menu turns the typed text into an email. The
 * text is trimmed and checked for content, then joined with a closing string and a summary of app
 * version code, SDK level and device model. The result goes to a chooser of mailto-capable apps.
 * Leaving the screen hides the soft keyboard.
 */
package com.elvelia.tv.remote;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elvelia.tv.manager.CustomApp;
import com.elvelia.tv.manager.InAppMasterFragment;
import com.elvelia.tv.view.R;

@SuppressLint("ValidFragment")
public class FeedbackFragment extends InAppMasterFragment {


    public FeedbackFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.suggestion, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// Without this call the fragment's menu entries, including the send action, are not added
    	// to the activity's options menu.
    	setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.suggestion_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_send:
                sendFeedback();
                return true;
            default:
                // Returning false for every other item lets the activity or other fragments handle
                // it.
                return false;
        }
    }
 
    private void sendFeedback(){
    	
    	String text = ((EditText)getView().findViewById(android.support.v4.R.id.text)).getText().toString();

		// Whitespace-only input counts as empty, so "   " shows the error toast and no intent is
		// built.
		if (text.trim().equals("")){
			Toast.makeText(getActivity(), getString(R.string.textToastTextErr), Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays empty when the package lookup in the first statement throws, so the body then
		// carries no environment summary. On success it reads like "( AppVersion : 12, OsVersion :
		// 23, Model : X )".
		String envInfo = "";
		try {
			envInfo = "( AppVersion : " + String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode) + ", ";
			envInfo += "OsVersion : " + String.valueOf(Build.VERSION.SDK_INT) + ", ";
			envInfo += "Model : " + Build.MODEL + " )";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		//create the send intent 
		Intent msg=new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",getString(R.string.textEmailAdress), null));

		//set the subject
		msg.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.textEmailSubject)); 
	 	
		// The body is the trimmed text, then the closing string resource, then the environment
		// summary, in that order.
		msg.putExtra(Intent.EXTRA_TEXT, text.trim() + getString(R.string.textEmailFin) + envInfo);
	    
		try {
			startActivity(Intent.createChooser(msg, getString(R.string.textEmailTitle)));
			// Reached only when the chooser started without throwing.
			CustomApp.setInitialized(true);
		}catch (ActivityNotFoundException ex) {	           		           
			Toast.makeText(getActivity(), getString(R.string.textEmailNoActivity), Toast.LENGTH_SHORT).show();
		}    	
    
    }
    
	@Override
	public void onPause() {
    	// Hides any keyboard still open for the text field so it does not stay on screen after the
    	// fragment pauses.
    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(getView().findViewById(android.support.v4.R.id.text).getWindowToken(), 0);
		super.onPause();
	}


}
