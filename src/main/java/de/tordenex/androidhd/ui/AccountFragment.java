/*
 * Drives the account screen: one ViewFlipper holds the logged-out, logged-in, register,
 * registered, change-password, reset-password and reset-done pages, and switchView picks a page
 * and the activity title from the static viewsMap. onCreateView looks up the views, makes this
 * fragment the click listener for all of them, and opens the logged-in or logged-out page from the
 * GlobalVars login flag. Each form action in onClick checks its fields, shows the progress bar,
 * then posts through AQuery with caching off. The callback parses the answer, then either updates
 * the shared login state and page or shows an alert, and ends with hideProgressBar.
 */
package de.tordenex.androidhd.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.location.LocationProviderMP;
import de.tordenex.androidhd.model.LoginAuthResult;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class AccountFragment extends SherlockBaseFragment implements
		View.OnClickListener {
	static final String TAG = AccountFragment.class.getSimpleName();
	GlobalVars appState;
	SherlockFragmentActivity activity;
	private AQuery aq;
	protected ViewFlipper vfAccount;
	protected Button bLogin, bNewAccount, bOpenBrochuresView, bRegister,
			bPasswordResetConfirm, bPasswordResetBack, bChangePassword,
			bLogOut, bPasswordChangeOk, bPasswordChangeCancel, bGotoLogin;

	protected EditText etLoginEMail, etLoginPassword, etPasswordResetEMail,
			etPasswordChangeOldPassword, etPasswordChangeNewPassword,
			etPasswordChangeNewPasswordRepeat, etRegisterEMail,
			etRegisterPassword;
	protected CheckBox cbAGB;
	protected TextView tvLoginSuccsessDescription, tvLoginPasswordReset;
	/**
	 * Maps each page layout id to its title and its child position in vfAccount. It is static and
	 * filled once in the static block below, so all instances share it; switchView ignores any id
	 * that is not in this map.
	 */
	protected static final Map<Integer, AContainer> viewsMap = new HashMap<Integer, AContainer>();
	
	/**
	 * Read from the form when a request is sent; the login callback reads this field again when
	 * the answer arrives and stores it as the user's email address.
	 */
	String login = "";
	private String password = "";
	private String oldPassword = "";
	private String newPassword = "";
	private String newPasswordRepeat = "";
	private Boolean isAGBAccepted = false;
	/**
	 * Reset to "#" before each form check and set to the real endpoint only when a request is
	 * actually sent.
	 */
	private String url = "#";

	static {
		// The second argument is the page's child index in vfAccount, handed to setDisplayedChild;
		// the first becomes the activity title.
		viewsMap.put(R.id.vNotLoggedInAccount,
				new AContainer("Mein Konto", 0));
		viewsMap.put(R.id.vAllreadyLoggedInAccountLocation,
				new AContainer("Konto", 1));
		viewsMap.put(R.id.vRegister, new AContainer("Konto erstellen", 2));
		viewsMap.put(R.id.vRegistered, new AContainer("Konto erstellen", 3));
		viewsMap.put(R.id.vChangePassword,
				new AContainer("Passwort ändern", 4));
		viewsMap.put(R.id.vPasswordReset, new AContainer("Passwort zurücksetzen", 5));
		viewsMap.put(R.id.vPasswordChangeSuccsess,
				new AContainer("Passwort zurückgesetzt", 6));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getSherlockActivity();
		this.appState = (GlobalVars) this.activity.getApplicationContext();
		// Built on the activity; onClick sends every account request through this one instance.
		this.aq = new AQuery(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Enables options menu callbacks so that onOptionsItemSelected below receives item clicks.
		setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.view_account, container, false);

		((TextView) v.findViewById(R.id.tvAGB))
				.setMovementMethod(LinkMovementMethod.getInstance());

		// All lookups below must finish before switchView at the end runs, because it reads
		// vfAccount and, for the logged-in page, tvLoginSuccsessDescription.
		this.vfAccount = (ViewFlipper) v.findViewById(R.id.vfAccount);

		// not logged in view
		this.etLoginEMail = (EditText) v.findViewById(R.id.etLoginEmail);
		this.etLoginPassword = (EditText) v.findViewById(R.id.etLoginPassword);

		this.tvLoginPasswordReset = (TextView) v.findViewById(R.id.tvLoginPasswordForgotten);

		this.bLogin = (Button) v.findViewById(R.id.bLogin);
		this.bNewAccount = (Button) v.findViewById(R.id.bNewAccount);

		// registered
		this.tvLoginSuccsessDescription = (TextView) v
				.findViewById(R.id.tvRegisteredDescription);

		this.bGotoLogin = (Button) v.findViewById(R.id.bGotoLogin);
		this.bOpenBrochuresView = (Button) v
				.findViewById(R.id.bOpenBrochuresView);

		// register
		this.etRegisterEMail = (EditText) v.findViewById(R.id.etRegisterEmail);
		this.etRegisterPassword = (EditText) v
				.findViewById(R.id.etRegisterPassword);
		this.cbAGB = (CheckBox) v.findViewById(R.id.cbAGB);
		this.bRegister = (Button) v.findViewById(R.id.bRegister);

		// change password
		this.bChangePassword = (Button) v.findViewById(R.id.bChangePassword);
		this.bLogOut = (Button) v.findViewById(R.id.bLogOut);

		this.etPasswordChangeOldPassword = (EditText) v.findViewById(R.id.etOldPassword);
		this.etPasswordChangeNewPassword = (EditText) v.findViewById(R.id.etNewPassword);
		this.etPasswordChangeNewPasswordRepeat = (EditText) v.findViewById(R.id.etNewPasswordRepeat);

		this.bPasswordChangeOk = (Button) v.findViewById(R.id.bPasswordChangeOk);
		this.bPasswordChangeCancel = (Button) v.findViewById(R.id.bPasswordChangeCancel);

		// reset password
		this.etPasswordResetEMail = (EditText) v.findViewById(R.id.etResetPasswordEmail);
		this.bPasswordResetConfirm = (Button) v.findViewById(R.id.bPasswordResetConfirm);
		
		this.bPasswordResetBack = (Button) v.findViewById(R.id.bPasswordResetBack);

		// Every clickable view shares this fragment as its listener; onClick tells them apart by
		// view id.
		this.bLogin.setOnClickListener(this);
		this.tvLoginPasswordReset.setOnClickListener(this);
		this.bNewAccount.setOnClickListener(this);
		this.bGotoLogin.setOnClickListener(this);
		this.bOpenBrochuresView.setOnClickListener(this);
		this.bRegister.setOnClickListener(this);
		this.bChangePassword.setOnClickListener(this);
		this.bLogOut.setOnClickListener(this);
		this.bPasswordChangeOk.setOnClickListener(this);
		this.bPasswordChangeCancel.setOnClickListener(this);
		this.bPasswordResetConfirm.setOnClickListener(this);
		this.bPasswordResetBack.setOnClickListener(this);

		// The start page follows the stored login flag; picking the logged-in page also triggers
		// its side effects in switchView.
		if (this.appState.isLoggedIn()) {
			switchView(R.id.vAllreadyLoggedInAccountLocation);
		} else {
			switchView(R.id.vNotLoggedInAccount);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_item_share:
			// The share item only advances vfAccount to its next child and bypasses switchView, so
			// the title and the page extras stay unchanged.
			this.vfAccount.showNext();
			break;
		default:
			// Any other item goes to the superclass, and that result is returned.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Shows the page registered for layoutId and sets its title. For example, R.id.vRegister maps
	 * to index 2 and the title "Konto erstellen". Only the logged-in page has extra work: it
	 * inserts the user's email, reloads location-dependent cached JSON, marks the sliding menu
	 * logged in when the host is a HomeActivity, and hides the login keyboard. An unknown id only
	 * logs an error.
	 */
	final void switchView(int layoutId) {
		AContainer aContainer = viewsMap.get(layoutId);
		if (aContainer != null) {
			this.vfAccount.setDisplayedChild(viewsMap.get(layoutId).viewIndexInViewFlipper);
			this.activity.setTitle(viewsMap.get(layoutId).viewTitle);
			switch (layoutId) {
			case R.id.vAllreadyLoggedInAccountLocation:
				// Replaces the placeholder address in the current text. After the first
				// replacement the placeholder is gone, so later calls leave the text as it is.
				this.tvLoginSuccsessDescription.setText(this.tvLoginSuccsessDescription.getText()
						.toString().replace("dont@change.it", this.appState.getUsersEmailAddress()));

				// Runs every time the logged-in page is shown, including after a login and after a
				// password change.
				new DataProvider(this.activity).reloadCachedJsonsDependentOnLocation();

				if (this.activity instanceof HomeActivity) {
					((HomeActivity) this.activity).slidingMenuFragment.setLoggedIn(this.appState.getUsersEmailAddress());
				} else {
					LOG.w(TAG, "activity is not instanceof HomeActivity");
				}
				hideKeyboardOfLoginScreen();
				break;
			default:
				break;
			}
		} else {
			LOG.e(TAG, "aContainer == null");
		}
	}

	@Override
	public void onClick(View v) {
		LOG.v(TAG, "Button " + v.getId() + "clicked.");
		switch (v.getId()) {
		// Login requires both fields to be non-empty; otherwise only an alert is shown and nothing
		// is sent.
		case R.id.bLogin:
			url = "#";
			login = this.etLoginEMail.getText().toString();
			password = this.etLoginPassword.getText().toString();

			if (login.length() > 0 && password.length() > 0) {

				url = this.appState.urls.getLoginAuth();
				LOG.v(TAG, "Async url request: " + url);

				AQCallback<String> cb = new AQCallback<String>() {
					@Override
					public void onReceive(String url, String json,
							AjaxStatus status) {
						// A null json means the request produced no usable body, and the
						// connectivity alert is shown instead.
						if (json != null) {
							try {

								// Parses dates with a pattern whose offset part is ZZZZZ; a parse
								// error or a null field inside the answer ends in the catch below.
								LoginAuthResult loginAuthResult = new GsonBuilder()
										.setDateFormat(
												"yyyy-MM-dd'T'HH:mm:ssZZZZZ")
										.create()
										.fromJson(json, LoginAuthResult.class);

								LOG.v(TAG, "loginAuthResult:"
										+ loginAuthResult);

								// Status 1 means success. Any other value shows the failed-login
								// alert and leaves the login state unchanged.
								if (loginAuthResult.status == 1) {
									AccountFragment.this.appState.setLoggedIn(true);

									AccountFragment.this.appState.setUsersEmailAddress(AccountFragment.this.login);

									// The server's stored location is registered again only when
									// it is present and differs, according to isEqual, from the
									// app's current location.
									if (loginAuthResult.context != null
											&& loginAuthResult.context.location != null
											&& !loginAuthResult.context.location.isEqual(AccountFragment.this.appState.getLocationMP())) {
										
										
										new DataProvider(AccountFragment.this.activity);
										
										LocationProviderMP locationProvider = new LocationProviderMP(AccountFragment.this.activity, null);
										
										locationProvider.registerLocationRemotely(loginAuthResult.context.location);
									}

									// Runs after the flag and the email are stored, so switchView
									// can insert the email and update the sliding menu.
									switchView(R.id.vAllreadyLoggedInAccountLocation);

								} else {
									alert(getString(R.string.dialog_error_title),
											getString(R.string.dialog_error_message_login_unsuccesfull));
								}
							} catch (Exception e) {
								LOG.e(TAG, e.getMessage(), e);
								alert(getString(R.string.dialog_error_title),
										getString(R.string.dialog_error_message_parsing_http_request));
							}
						} else
                        {
                            LOG.w(TAG, "error in onClick() - error parsing http request");
							alert(getString(R.string.dialog_error_title),
									getString(R.string.dialog_error_message_internet_auth_request));
						}
						hideProgressBar();
					}
				};

				// Posts email, password and keepLoggedIn=1 with memory and file caching off, so
				// every attempt reaches the server.
				cb.url(url).type(String.class).memCache(false).fileCache(false)
						.param("email", login).param("password", password)
						.param("keepLoggedIn", 1);
				
				// Shown before the request goes out; every path through the callback ends with
				// hideProgressBar.
				showProgressBar();
				this.aq.ajax(cb);

			} else {
				alert(getString(R.string.dialog_error_title),
						getString(R.string.dialog_error_message_input_fields_email_and_password));
			}
			break;
		// The navigation buttons only switch pages and send no request.
		case R.id.bNewAccount:
			switchView(R.id.vRegister);
			break;
		case R.id.bGotoLogin:
			switchView(R.id.vNotLoggedInAccount);
			break;
		case R.id.bOpenBrochuresView:
			if (this.activity instanceof HomeActivity) {
				
				((HomeActivity) this.activity).slidingMenuFragment.selectMenuItem(SlidingMenuListFragment.Id.OPTION_BROCHURES_NOTABLE, false);
			} else {
				LOG.w(TAG, "activity is not instanceof HomeActivity");
			}
			break;
		case R.id.bRegister:
			url = "#";
			login = this.etRegisterEMail.getText().toString();
			password = this.etRegisterPassword.getText().toString();
			isAGBAccepted = this.cbAGB.isChecked();
				
			// Checks run in a fixed order: minimum length, email format, then the terms checkbox.
			// The first failure shows an alert and breaks out of the switch. Example: a
			// 5-character password with a bad email shows only the length alert.
			if (login.length() != 0 && password.length() != 0) {
				if (password.length() < 6) {
					alert(getString(R.string.dialog_error_title),
							getString(R.string.dialog_error_message_password_lenght_minimum));
					break;
				} else if (!FuncHelper.isValidEmail(login)) {
					alert(getString(R.string.dialog_error_title),
							getString(R.string.dialog_error_message_invalid_email));
					break;
				} else if (!isAGBAccepted) {
					alert(getString(R.string.dialog_error_title),
							getString(R.string.dialog_error_message_not_accepted_agb));
					break;
				} else {
					url = this.appState.urls.getCreateAccount();
					LOG.v(TAG, "Async url request: " + url);
					AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {
						@Override
						public void onReceive(String url, JSONObject json,
								AjaxStatus status) {
							if (json != null) {
								try {
									LOG.v(TAG, url + " " + json.toString()
											+ " " + status.getMessage());

									// getInt throws if status is missing or not numeric, and the
									// catch turns that into the parsing alert.
									Integer loginStatus = json.getInt("status");

									LOG.v(TAG, "LoginStatus" + loginStatus);

									// Any status other than 1 shows the already-in-use alert.
									if (loginStatus == 1) {
										switchView(R.id.vRegistered);
									} else {
										alert(getString(R.string.dialog_error_title),
												getString(R.string.dialog_error_message_password_already_in_use));
									}

								} catch (Exception e) {
									LOG.e(TAG, e.getMessage(), e);
									alert(getString(R.string.dialog_error_title),
											getString(R.string.dialog_error_message_parsing_http_request));
								}

							} else {
								LOG.w(TAG,
										"error in onClick() - error parsing http request");
								alert(getString(R.string.dialog_error_title),
										getString(R.string.dialog_error_message_internet_auth_request));
							}
							hideProgressBar();
						}
					};

					// Only email and password are posted; the checkbox is checked locally and not
					// sent.
					cb.url(url).type(JSONObject.class).memCache(false)
							.fileCache(false).param("email", login)
							.param("password", password);
					
					showProgressBar();
					this.aq.ajax(cb);
				}
			} else {
				alert(getString(R.string.dialog_error_title),
						getString(R.string.dialog_error_message_input_fields_email_and_password));
			}
			break;

		case R.id.tvLoginPasswordForgotten:
			switchView(R.id.vPasswordReset);
			break;

		case R.id.bChangePassword:
			switchView(R.id.vChangePassword);
			break;

		case R.id.bLogOut:
			// The local logged-in flag is cleared only once the server answered, together with the
			// page and the sliding menu. If the request fails, everything stays logged in.
			url = this.appState.urls.getLogout();
			LOG.v(TAG, "Async url request: " + url);
			AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {

				@Override
				public void onReceive(String url, JSONObject json,
						AjaxStatus status) {
					// successful ajax call
					if (json != null) {
						try {

							LOG.v(TAG, url + " " + json.toString() + " "
									+ status.getMessage());

							// The flag, the page switch and the sliding menu update only run when the
							// server returned JSON.
							AccountFragment.this.appState.setLoggedIn(false);
							switchView(R.id.vNotLoggedInAccount);
							
							if (activity instanceof HomeActivity) {
								((HomeActivity) activity).slidingMenuFragment.setLoggedOut();
							} else {
								LOG.w(TAG, "activity is not instanceof HomeActivity");
							}

						} catch (Exception e) {
							LOG.e(TAG, e.getMessage());
							alert(getString(R.string.dialog_error_title),
									getString(R.string.dialog_error_message_internet_auth_request));
						}
					} else {
						LOG.w(TAG,
								"error in onClick() - error parsing http request");
						alert(getString(R.string.dialog_error_title),
								getString(R.string.dialog_error_message_internet_auth_request));
					}
					hideProgressBar();
				}

			};
			cb.url(url).type(JSONObject.class).memCache(false).fileCache(false);

			showProgressBar();
			
			this.aq.ajax(cb);
			break;

		case R.id.bPasswordChangeOk:
			url = "#";
			oldPassword = this.etPasswordChangeOldPassword.getText().toString();
			newPassword = this.etPasswordChangeNewPassword.getText().toString();
			newPasswordRepeat = this.etPasswordChangeNewPasswordRepeat.getText().toString();

			// All three fields must be filled, and the new password must have at least 6
			// characters and equal its repeat. Only the server checks the old password.
			if (oldPassword.length() != 0 && newPassword.length() != 0
					&& newPasswordRepeat.length() != 0) {
				if (newPassword.length() < 6) {
					alert(getString(R.string.dialog_error_title),
							getString(R.string.dialog_error_message_password_lenght_minimum));
					break;
				} else if (!newPassword.equals(newPasswordRepeat)) {
					alert(getString(R.string.dialog_error_title),
							getString(R.string.dialog_password_and_new_password_repeat_are_not_equal));
					break;
				} else {
					url = this.appState.urls.getPasswordChange();
					LOG.v(TAG, "Async url request: " + url);
					AQCallback<JSONObject> passwordChangeCallback = new AQCallback<JSONObject>() {

						@Override
						public void onReceive(String url, JSONObject json,
								AjaxStatus status) {
							// successful ajax call
							if (json != null) {
								try {

									LOG.v(TAG, url + " " + json.toString()
											+ " " + status.getMessage());

									Integer loginStatus = json.getInt("status");

									LOG.v(TAG, "LoginStatus" + loginStatus);

									if (loginStatus == 1) {
										// On success the login flag is set again and the logged-in
										// page is shown, which repeats its side effects in
										// switchView.
										AccountFragment.this.appState.setLoggedIn(true);

										alert(getString(R.string.dialog_ok_title),
												getString(R.string.dialog_ok_message_password_succesfully_changed));

										switchView(R.id.vAllreadyLoggedInAccountLocation);
									} else {
										alert(getString(R.string.dialog_error_title),
												"falsches Passwort");
									}

								} catch (Exception e) {
									LOG.e(TAG, e.getMessage(), e);
									alert(getString(R.string.dialog_error_title),
											getString(R.string.dialog_error_message_parsing_http_request));
								}

							} else {
								LOG.w(TAG,
										"error in onClick() - error parsing http request");
								alert(getString(R.string.dialog_error_title),
										getString(R.string.dialog_error_message_internet_auth_request));
							}
							hideProgressBar();
						}

					};
					// The repeat field is only compared locally; just the current and the new
					// password are posted.
					passwordChangeCallback.url(url).type(JSONObject.class).memCache(false)
							.fileCache(false)
							.param("currentPassword", oldPassword)
							.param("newPassword", newPassword);

					showProgressBar();
					this.aq.ajax(passwordChangeCallback);
				}
			} else {
				alert(getString(R.string.dialog_error_title),
						getString(R.string.dialog_error_message_input_fields_email_and_password));
			}
			break;

		case R.id.bPasswordChangeCancel:
			switchView(R.id.vAllreadyLoggedInAccountLocation);
			break;

		case R.id.bPasswordResetConfirm:
			url = "#";
			login = this.etPasswordResetEMail.getText().toString();
			// Only emptiness is checked here. The server decides whether the address is known, and
			// status 1 leads to the reset-done page.
			if (login.length() > 0) {
				url = this.appState.urls.getAccountRecovery();
				LOG.v(TAG, "Async url request: " + url);
				AQCallback<JSONObject> accountRecoveryCallback = new AQCallback<JSONObject>() {

					@Override
					public void onReceive(String url, JSONObject json,
							AjaxStatus status) {
						// successful ajax call
						if (json != null) {
							try {

								LOG.v(TAG, url + " " + json.toString() + " "
										+ status.getMessage());

								Integer loginStatus = json.getInt("status");

								LOG.v(TAG, "LoginStatus" + loginStatus);

								if (loginStatus == 1) {
									switchView(R.id.vPasswordChangeSuccsess);
								} else {
									alert(getString(R.string.dialog_error_title),
											getString(R.string.dialog_error_message_unknown_email));
								}

							} catch (Exception e) {
								LOG.e(TAG, e.getMessage(), e);
								alert(getString(R.string.dialog_error_title),
										getString(R.string.dialog_error_message_parsing_http_request));
							}

						} else {
							LOG.w(TAG,
									"error in onClick() - error parsing http request");
							alert(getString(R.string.dialog_error_title),
									getString(R.string.dialog_error_message_internet_auth_request));
						}
						hideProgressBar();
					}

				};
				// Sends only the email, with caching off as in the other requests.
				accountRecoveryCallback.url(url).type(JSONObject.class).memCache(false)
						.fileCache(false).param("email", login);
				
				showProgressBar();
				this.aq.ajax(accountRecoveryCallback);

			} else {
				alert(getString(R.string.dialog_error_title),
						getString(R.string.dialog_error_message_missing_email));
			}
			break;

		case R.id.bPasswordResetBack:
			switchView(R.id.vNotLoggedInAccount);
			break;

		default:
			LOG.e(TAG, "onClick: button id not recognized, so no action taken");
			break;
		}
	}
	
	
	/**
	 * Clears focus from both login fields and hides the soft keyboard using the password field's
	 * window token. Any exception from the system service is swallowed, so a failure leaves the
	 * keyboard as it is.
	 */
	private void hideKeyboardOfLoginScreen(){
		this.etLoginEMail.clearFocus();
		this.etLoginPassword.clearFocus();
		try {
			((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.etLoginPassword.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * class to store a title and a viewIndex per view for maping it in the
	 * viewsMap map
	 */
	public static class AContainer {
		public String viewTitle;
		/**
		 * Child position in vfAccount; it is unboxed when passed to setDisplayedChild.
		 */
		public Integer viewIndexInViewFlipper;

		public AContainer(String viewTitle, int index) {
			this.viewTitle = viewTitle;
			this.viewIndexInViewFlipper = index;
		}
	}

}
