package app.billing.exception;

import androidx.fragment.app.Fragment;

/**
 * Unchecked exception that carries a message together with the Fragment it concerns, in a public
 * final field.
 */
public final class FragmentException extends RuntimeException {
    public final Fragment fragment;

    public FragmentException(Fragment fragment,
                              String message) {
        super(message);

        this.fragment = fragment;
    }
}
