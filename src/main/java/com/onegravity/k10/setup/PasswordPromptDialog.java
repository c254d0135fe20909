/*
 * Prompts for an account's incoming and outgoing server passwords in a dialog fragment.
 * newInstance passes only the account uuid; createDialog looks the account up, shows both server
 * hosts and registers this class as the text and check listener of two password fields and three
 * check boxes. Every text change, and the dialog's first show, recomputes whether OK is enabled.
 * The password fields and the shared-password flag are saved in onSaveInstanceState and restored
 * in createDialog.
 */
package com.onegravity.k10.setup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.k10.core.mail.ServerConfig;
import com.mail.core.store.AccountPollingHelper;
import com.k10.core.transport.Transport;
import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.BaseDialogFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

/**
 * <p>Modal dialog that prompts the user for the incoming and outgoing server
 * passwords of an account.</p>
 * 
 * <p>The listener receives the entered passwords as {@link AccountCredentials},
 * or <code>null</code> if both passwords are empty or the dialog was canceled.</p>
 */
public final class PasswordPromptDialog extends BaseDialogFragment implements TextWatcher, CompoundButton.OnCheckedChangeListener {
	
	private Account2 account;
	
	/**
	 * Set from the text fields when OK is pressed, or restored from saved state; used to refill
	 * the fields when the dialog is rebuilt.
	 */
	private String incomingPassword;
	private String outgoingPassword;
	
	/**
	 * Defaults to true, so a fresh dialog starts with the outgoing password tied to the incoming
	 * one.
	 */
	private boolean useIncomingPassword = true;
	
	private EditText incomingPasswordField;
	private EditText outgoingPasswordField;

	private CheckBox useIncomingCheckBox;
	private CheckBox showOutgoingCheckBox;

	
	public static PasswordPromptDialog newInstance(Account2 account) {
		PasswordPromptDialog f = new PasswordPromptDialog();
		
		// Supply the account uuid as an argument.
		Bundle args = new Bundle();
		args.putString("KEY_ACCOUNT_UUID", account.getUuid());
		f.setArguments(args);

		return f;
	}

    @Override
	public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (account != null) {
            outState.putString("mAccount.getUuid", account.getUuid());
        }
        outState.putString("mIncomingPassword", incomingPassword);
        outState.putString("mOutgoingPassword", outgoingPassword);
        outState.putBoolean("mUseIncoming", useIncomingPassword);
    }
    
	@SuppressLint("NewApi")
	@Override
	protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
        Bundle args = getArguments();
        account = Preferences.getAccount(args.getString("KEY_ACCOUNT_UUID"));
        
        if (savedInstanceState != null) {
	        incomingPassword = savedInstanceState.getString("mIncomingPassword");
	        outgoingPassword = savedInstanceState.getString("mOutgoingPassword");
	        // A missing key keeps the default true.
	        useIncomingPassword = savedInstanceState.containsKey("mUseIncoming") ?
	        		savedInstanceState.getBoolean("mUseIncoming") : true;
        }

		ServerConfig imapRecord = AccountPollingHelper.decodeUri(account.getStoreUri());
		ServerConfig smtpRecord = Transport.decodeUri(account.getTransportUri());

		View root = View.inflate(context, R.layout.accounts_password_prompt, null);
				
		TextView tmp = (TextView) root.findViewById(R.id.password_prompt_intro);
		// Quantity 2 selects the plural form for two passwords, one per server.
		String quantityString = context.getResources().getQuantityString(R.plurals.settings_import_server_passwords, 2);
		String msg = context.getString(R.string.settings_import_activate_account_intro, account.getDescription(), quantityString);
		tmp.setText(msg);

		tmp = (TextView) root.findViewById(R.id.password_prompt_incoming_server);
		msg = context.getString(R.string.settings_import_incoming_server, imapRecord.host);
		tmp.setText(msg);
		
		incomingPasswordField = (EditText) root.findViewById(R.id.incoming_server_password);
		incomingPasswordField.addTextChangedListener(this);
		// setText fires afterTextChanged, so updateOkButtonState runs here before the dialog
		// exists; its try/catch absorbs that.
		if (incomingPassword != null) {
			incomingPasswordField.setText(incomingPassword);
		}

		CheckBox showIncomingCheckBox = (CheckBox) root.findViewById(R.id.show_incoming_password);
        showIncomingCheckBox.setOnCheckedChangeListener(this);

		showOutgoingCheckBox = (CheckBox) root.findViewById(R.id.show_outgoing_password);
        showOutgoingCheckBox.setOnCheckedChangeListener(this);

        tmp = (TextView) root.findViewById(R.id.password_prompt_outgoing_server);
		msg = context.getString(R.string.settings_import_outgoing_server, smtpRecord.host);
		tmp.setText(msg);
		
		outgoingPasswordField = (EditText) root.findViewById(R.id.outgoing_server_password);
		outgoingPasswordField.addTextChangedListener(this);
		if (outgoingPassword != null) {
			outgoingPasswordField.setText(outgoingPassword);
		}

		useIncomingCheckBox = (CheckBox) root.findViewById(R.id.use_incoming_server_password);
		useIncomingCheckBox.setOnCheckedChangeListener(this);
		useIncomingCheckBox.setChecked(useIncomingPassword);

      	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder
		    .setTitle(context.getString(R.string.settings_import_activate_account_header))
		    .setView(root)
		    .setPositiveButton(android.R.string.ok,
		    		new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// With the box checked the outgoing password is a copy of the incoming
							// one, whatever the hidden field holds.
							incomingPassword = incomingPasswordField.getText().toString();

							outgoingPassword = null;
							if (outgoingPasswordField != null) {
								outgoingPassword = (useIncomingCheckBox.isChecked()) ? 
										incomingPassword :
											outgoingPasswordField.getText().toString();
							}
							
			                // Example: both fields empty, or the incoming field empty with the box
			                // checked, yields null credentials instead of two empty strings.
			                if ("".equals(incomingPassword) && "".equals(outgoingPassword)) {
			                	notifyListener(null, false);
			                } else {
			                	notifyListener(new AccountCredentials(incomingPassword, outgoingPassword), false);
			                }
		                }
		            }
		    )
		    .setNegativeButton(android.R.string.cancel,
		    		new DialogInterface.OnClickListener() {
		                @Override
		                public final void onClick(DialogInterface dialog, int which) {
		                	notifyListener(null, true);
		                }
		            }
		    )
		    .create();
		
		// OnShowListener needs API level 8; older versions set the button state immediately.
		if (Build.VERSION.SDK_INT < 8) {
			updateOkButtonState();
		} else {
			dialog.setOnShowListener(
				new DialogInterface.OnShowListener() {
	                @Override
	                public final void onShow(DialogInterface dialog) {
	                	// getButton only returns the button once the dialog is shown, so the first
	                	// reliable enable or disable happens here.
	                	updateOkButtonState();
	                }
	            }
			);
		}
		
		return dialog;
	}
	
    @Override
	public final void afterTextChanged(Editable s) {
		updateOkButtonState();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
	
    @Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Checking clears and hides the outgoing field and its show box; unchecking reveals the
    	// field prefilled with the current incoming text.
    	if (buttonView.getId() == useIncomingCheckBox.getId()) {
	        outgoingPasswordField.setText(isChecked ? 
	        						null : 
	        						incomingPasswordField.getText());
	        outgoingPasswordField.setEnabled(!isChecked);
	        outgoingPasswordField.setVisibility(isChecked ? View.GONE : View.VISIBLE);
	        
	        showOutgoingCheckBox.setEnabled(!isChecked);
	        showOutgoingCheckBox.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    	} else {
    		// Any other box is a show-password box, and its id picks which field to toggle.
    		EditText passwordField = (buttonView.getId() == R.id.show_incoming_password) ? 
					incomingPasswordField : outgoingPasswordField;
    		// Changing the transformation method moves the cursor, so the selection is saved here
    		// and restored afterwards.
    		int start = passwordField.getSelectionStart();
    		int end = passwordField.getSelectionEnd();
    	    if (isChecked) {
    	        //show Password
    	    	passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    	    } else {
    	        //hide Password
    	    	passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	    }
    	    passwordField.setSelection(start, end);
        }	
	}

    private void updateOkButtonState() {
		// OK needs a non-empty incoming password and, unless the shared-password box is checked, a
		// non-empty outgoing one; e.g. 'abc' and '' enables OK only while the box is checked.
		boolean enable = incomingPasswordField.getText().length() > 0;
		if (outgoingPasswordField == null) {
			// nothing
		} else if (useIncomingCheckBox.isChecked()) {
			enable = enable && true;
		} else {
			enable = enable && outgoingPasswordField.getText().length() > 0;
		}
		// Button id -1 is DialogInterface.BUTTON_POSITIVE, the OK button.
		try {
			((AlertDialog) getDialog()).getButton(-1).setEnabled(enable);
		} catch (Exception e) {
			// ignored if the dialog or its button isn't available
		}
	}
	
}
