/*
 * Checks the form on the main thread in submit. AccountTask then copies the mode and the field
 * values, posts them as a form to the login or register address on a pool thread, and reads the
 * reply back on the main thread. A reply with success 1 goes to AccountInfo.populate together with
 * the typed password, and the activity finishes; any other outcome leaves it open and shows a
 * toast. The register flag is shared by the switch link, updateMode and submit, but a running task
 * keeps its own copy, so switching mode during a request does not change how its reply is read.
 */
package com.dalvetec.infinitestudio.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.utils.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to the account server, or registers a new account when started with
 * REGISTER_NEW_USER_KEY set; the link under the button switches between the two. The server
 * answers {"success":1,"user":{...}} with the fields AccountInfo keeps, or {"success":0}.
 */
public class LoginActivity extends Activity {

	public static final String REGISTER_NEW_USER_KEY = "REGISTER_NEW_USER_KEY";

	public static final String LOGIN_URL = "https://www.studio-host.example/users/login.php";
	public static final String REGISTER_URL = "https://www.studio-host.example/users/register.php";

	/**
	 * Current mode, true for registering; the switch link flips it, and it is read again whenever
	 * the labels or a request are built.
	 */
	private boolean register;

	private EditText editName;
	private EditText editEmail;
	private EditText editPassword;
	private EditText editPasswordConfirm;
	private Button loginButton;
	private TextView switchLink;
	private View progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Strings.init(this);
		setContentView(R.layout.login);

		// An intent without the extra opens the sign-in form.
		register = getIntent().getBooleanExtra(REGISTER_NEW_USER_KEY, false);

		editName = (EditText) findViewById(R.id.edit_name);
		editEmail = (EditText) findViewById(R.id.edit_email);
		editPassword = (EditText) findViewById(R.id.edit_password);
		editPasswordConfirm = (EditText) findViewById(R.id.edit_password_confirm);
		loginButton = (Button) findViewById(R.id.login_button);
		switchLink = (TextView) findViewById(R.id.btnLinkToRegisterScreen);
		progress = findViewById(R.id.login_progress);

		switchLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register = !register;
				updateMode();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Applies the starting mode once, so the hidden fields and the labels match the flag
		// before any tap.
		updateMode();
	}

	/**
	 * Registering asks for a name and the password twice; signing in only for email and password.
	 */
	private void updateMode() {
		editName.setVisibility(register ? View.VISIBLE : View.GONE);
		editPasswordConfirm.setVisibility(register ? View.VISIBLE : View.GONE);
		loginButton.setText(Strings.get(register ? R.string.register : R.string.log_in));
		switchLink.setText(Strings.get(register ? R.string.prompt_existing_user : R.string.prompt_new_user));
	}

	/**
	 * Checks the fields, marking the first wrong one, then sends the request.
	 */
	private void submit() {
		// Name and email are trimmed but the password is not, so leading or trailing spaces count
		// as part of it.
		String name = editName.getText().toString().trim();
		String email = editEmail.getText().toString().trim();
		String password = editPassword.getText().toString();

		// Checks run in this order and stop at the first failure, so only one field shows an error
		// per tap; the name and the confirmation are checked only when registering.
		if(register && name.isEmpty()) {
			editName.setError(Strings.get(R.string.alert_enter_name));
			return;
		}
		if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			editEmail.setError(Strings.get(R.string.alert_valid_email));
			return;
		}
		if(password.isEmpty()) {
			editPassword.setError(Strings.get(R.string.alert_valid_password));
			return;
		}
		// The confirmation is compared exactly and untrimmed with the password.
		if(register && !password.equals(editPasswordConfirm.getText().toString())) {
			editPasswordConfirm.setError(Strings.get(R.string.alert_password_mismatch));
			return;
		}

		// onPreExecute runs inside this call, so the button is disabled before another tap can
		// start a second task.
		new AccountTask(register, name, email, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class AccountTask extends AsyncTask<Void, Void, JSONObject> {
		private boolean register;
		private String name, email, password;

		AccountTask(boolean register, String name, String email, String password) {
			this.register = register;
			this.name = name;
			this.email = email;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			loginButton.setEnabled(false);
		}

		/**
		 * Returns the server's reply, or null when there was none or it was not JSON.
		 */
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Each value is URL-encoded as UTF-8 before it goes into the name and value pairs;
				// the name is sent only for registration.
				List<String[]> form = new ArrayList<>();
				if(register)
					form.add(new String[]{"name", URLEncoder.encode(name, "UTF-8")});
				form.add(new String[]{"email", URLEncoder.encode(email, "UTF-8")});
				form.add(new String[]{"password", URLEncoder.encode(password, "UTF-8")});

				String reply = HttpUtil.sendPostsToHTTP(register ? REGISTER_URL : LOGIN_URL, form);
				// No reply and unparsable text both end as null, which onPostExecute reports as a
				// missing connection.
				if(reply == null)
					return null;
				return new JSONObject(reply);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			progress.setVisibility(View.GONE);
			loginButton.setEnabled(true);

			if(json == null) {
				Toast.makeText(LoginActivity.this, Strings.get(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
				return;
			}

			try {
				// optInt gives 0 when success is missing or not a number, and a missing user
				// object throws and is caught, so both cases fall through to the failure toast
				// below.
				if(json.optInt("success") == 1) {
					// The stored password is the one the user typed, not anything from the reply.
					new AccountInfo(LoginActivity.this).populate(password, json.getJSONObject("user"));
					finish();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The message depends only on the task's mode, not on why the server refused.
			Toast.makeText(LoginActivity.this, Strings.get(register ? R.string.alert_already_registered : R.string.alert_incorrect_login), Toast.LENGTH_LONG).show();
		}
	}

}
