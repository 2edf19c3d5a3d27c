package signin;

import android.app.Activity;

/**
 * Stand-in for a social sign-in provider's SDK (an account sign-in such as Google Sign-In), which
 * cannot be had here. It hands back the account held on this device, or fails when there is none;
 * no account is held until setAccount is called.
 */
public class SignInProvider {

    public interface Callback {
        void onSuccess(Account account);

        void onFailure(String reason);
    }

    public static class Account {
        public final String id, name, email;

        Account(String id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private static Account account;

    public static void setAccount(String id, String name, String email) {
        account = id == null ? null : new Account(id, name, email);
    }

    public static void signIn(Activity activity, Callback callback) {
        if (account == null) callback.onFailure("No account on this device");
        else callback.onSuccess(account);
    }
}
