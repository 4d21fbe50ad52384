/*
 * Drives the account screen of the home activity through Robolectric against the test server:
 * logging in and out, registering, changing the password and recovering it. Each test opens the
 * account entry of the sliding menu through App12, fills fields with type and presses buttons with
 * tap. tap waits until the account ViewFlipper shows the expected page, or until an alert shows
 * the expected message and the page is unchanged. Page indexes 0 to 6 stand for the flipper's
 * children as the tests reach them, with 0 being the login form.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ViewFlipper;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Credentials the server already knows, so login with them succeeds and registering MAIL again
	 * is refused; the password test changes PASS and then sets it back.
	 */
	static final String MAIL = "kunde@mail.example", PASS = "geheim123";

	/**
	 * Reads the label from the menu's static map rather than from a rendered row. It is "Anmelden"
	 * while logged out and the account's mail while logged in.
	 */
	static String menuLabel() {
		return SlidingMenuListFragment.MENU_LIST_MAP.get(SlidingMenuListFragment.Id.OPTION_ACCOUNT).label;
	}

	/**
	 * Replaces the field's whole text, so passing "" clears it.
	 */
	static void type(HomeActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the button and waits for the page or for the alert with the message. */
	static void tap(HomeActivity a, int button, int page, int message) {
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.vfAccount);
		// Dismisses alerts left from earlier steps first, so dialogSays cannot match a stale alert
		// that carries the same message.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		a.findViewById(button).performClick();
		// A message of 0 means success, and the only wait is for the page. -1 means the
		// wrong-old-password alert, whose text is matched literally. Any other value is a string
		// resource id.
		if (message == 0) {
			Host.idleUntil(() -> pages.getDisplayedChild() == page);
		} else {
			Host.idleUntil(() -> App12.dialogSays(message == -1 ? "falsches Passwort" : a.getString(message)));
			// A refused action must leave the flipper on the page it started from.
			assertEquals(page, pages.getDisplayedChild());
		}
	}

	/**
	 * Returns an activity that is logged in and showing page 1.
	 */
	static HomeActivity logIn() {
		HomeActivity a = App12.start();
		App12.menu(a, SlidingMenuListFragment.Id.OPTION_ACCOUNT);
		type(a, R.id.etLoginEmail, MAIL);
		type(a, R.id.etLoginPassword, PASS);
		tap(a, R.id.bLogin, 1, 0);
		return a;
	}

	/**
	 * Expects the change form, page 4, to be shown; page and message are passed to tap unchanged.
	 */
	static void changePassword(HomeActivity a, String from, String to, String repeat, int page, int message) {
		type(a, R.id.etOldPassword, from);
		type(a, R.id.etNewPassword, to);
		type(a, R.id.etNewPasswordRepeat, repeat);
		tap(a, R.id.bPasswordChangeOk, page, message);
	}

	@Test
	public void logInTakesTheServersPlaceShowsTheMailInTheMenuAndLogOut() {
		HomeActivity a = logIn();
		GlobalVars app = (GlobalVars) a.getApplication();
		// Once logged in, the menu entry shows the mail in place of the login label.
		assertEquals(MAIL, menuLabel());
		assertTrue(app.isLoggedIn());
		// The location id is polled rather than asserted, because it only reaches 4 some time
		// after the login page appears.
		Host.idleUntil(() -> app.getLocationMP().getLocationId() == 4);
		tap(a, R.id.bLogOut, 0, 0);
		assertEquals("Anmelden", menuLabel());
		// The mail field keeps MAIL after logout, so only the password changes. A wrong one gets
		// the login-failed alert and an empty one the missing-fields alert, and both stay on page
		// 0.
		type(a, R.id.etLoginPassword, "falsch1");
		tap(a, R.id.bLogin, 0, R.string.dialog_error_message_login_unsuccesfull);
		type(a, R.id.etLoginPassword, "");
		tap(a, R.id.bLogin, 0, R.string.dialog_error_message_input_fields_email_and_password);
	}

	@Test
	public void createAccountChecksItsFieldsAndTheServerThenOpensTheBrochures() {
		HomeActivity a = App12.start();
		App12.menu(a, SlidingMenuListFragment.Id.OPTION_ACCOUNT);
		// Page 2 is the registration form. Each following submit fixes the previous error so that
		// the next check shows: empty fields, a five-character password, an address without a
		// domain ending, terms not accepted, then an address already registered.
		tap(a, R.id.bNewAccount, 2, 0);
		tap(a, R.id.bRegister, 2, R.string.dialog_error_message_input_fields_email_and_password);
		type(a, R.id.etRegisterEmail, "neu@mail.example");
		type(a, R.id.etRegisterPassword, "12345");
		tap(a, R.id.bRegister, 2, R.string.dialog_error_message_password_lenght_minimum);
		type(a, R.id.etRegisterEmail, "neu@mail");
		type(a, R.id.etRegisterPassword, "123456");
		tap(a, R.id.bRegister, 2, R.string.dialog_error_message_invalid_email);
		type(a, R.id.etRegisterEmail, MAIL);
		tap(a, R.id.bRegister, 2, R.string.dialog_error_message_not_accepted_agb);
		// A click toggles the unticked terms box on.
		a.findViewById(R.id.cbAGB).performClick();
		tap(a, R.id.bRegister, 2, R.string.dialog_error_message_password_already_in_use);
		// nanoTime makes the address new on every run, so registration succeeds and shows page 3.
		type(a, R.id.etRegisterEmail, "neu" + System.nanoTime() + "@mail.example");
		tap(a, R.id.bRegister, 3, 0);
		a.findViewById(R.id.bOpenBrochuresView).performClick();
		// The wait checks both the fragment type and that its view has rendered a merchant from
		// the server's brochures.
		Host.idleUntil(() -> a.fragmentsManager.getCurrentFragment() instanceof de.tordenex.androidhd.brochures.BrochuresFragment
				&& Host.texts(a.fragmentsManager.getCurrentFragment().getView(), true).contains("Modehaus Weber"));
	}

	@Test
	public void passwordChangeRefusesAWrongOneKeepsTheMailAfterARestartAndRecoveryNeedsAKnownMail() {
		HomeActivity a = logIn();
		// The three refused changes below all stay on page 4: a wrong old password (matched
		// literally via -1), repeats that differ, and a four-character new password.
		tap(a, R.id.bChangePassword, 4, 0);
		changePassword(a, "falsch1", "neues123", "neues123", 4, -1);
		changePassword(a, PASS, "neues123", "neues124", 4, R.string.dialog_password_and_new_password_repeat_are_not_equal);
		changePassword(a, PASS, "kurz", "kurz", 4, R.string.dialog_error_message_password_lenght_minimum);

		// Exiting and starting a second activity checks that the login survives a restart: the
		// menu label comes back as MAIL without logging in again.
		App12.menu(a, SlidingMenuListFragment.Id.OPTION_APP_EXIT);
		HomeActivity b = App12.start();
		Host.idleUntil(() -> MAIL.equals(menuLabel()));
		App12.menu(b, SlidingMenuListFragment.Id.OPTION_ACCOUNT);
		tap(b, R.id.bChangePassword, 4, 0);
		// A successful change returns to page 1 and keeps the stored mail and the menu label. The
		// second change restores PASS.
		changePassword(b, PASS, "neues123", "neues123", 1, R.string.dialog_ok_message_password_succesfully_changed);
		assertEquals(MAIL, ((GlobalVars) b.getApplication()).getUsersEmailAddress());
		assertEquals(MAIL, menuLabel());
		tap(b, R.id.bChangePassword, 4, 0);
		changePassword(b, "neues123", PASS, PASS, 1, R.string.dialog_ok_message_password_succesfully_changed);

		tap(b, R.id.bLogOut, 0, 0);
		// The forgotten-password link opens page 5. An empty address and an unknown address are
		// refused there, and MAIL advances to page 6.
		tap(b, R.id.tvLoginPasswordForgotten, 5, 0);
		type(b, R.id.etResetPasswordEmail, "");
		tap(b, R.id.bPasswordResetConfirm, 5, R.string.dialog_error_message_missing_email);
		type(b, R.id.etResetPasswordEmail, "niemand@mail.example");
		tap(b, R.id.bPasswordResetConfirm, 5, R.string.dialog_error_message_unknown_email);
		type(b, R.id.etResetPasswordEmail, MAIL);
		tap(b, R.id.bPasswordResetConfirm, 6, 0);
	}
}
