/*
 * A dialog whose back key first notifies an optional listener, plus a Builder that gathers texts,
 * listeners and flags through chained setters. create() reads those fields once, inflates the warn
 * layout, shows or hides the title, message and each button from them, wires button clicks to the
 * listeners with the dialog and a button constant, and returns a configured ConfirmDialog. Setters
 * called after create() do not affect a dialog already returned.
 */
package com.cydetec.common.vr.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calroto.vr.R;

public class WarnConfirmDialog extends Dialog {
    /**
     * Called by onBackPressed before the default handling; when null the back key only does the
     * default.
     */
    public DialogInterface.OnClickListener mOnBackKeyPressedListener;

    public WarnConfirmDialog(@NonNull Context context) {
        super(context);
    }

    public WarnConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WarnConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener mOnBackKeyPressedListener;
        /**
         * Default true; create() passes it to setCancelable, which decides whether the back key
         * closes the dialog.
         */
        private boolean cancelable = true;
        /**
         * Set title's Visibility
         */
        private boolean titleVisibility = false;
        /**
         * Set message's Visibility
         */
        private boolean messageVisibility = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // Resolved now with the builder's context; an unknown id throws
            // Resources.NotFoundException.
            this.message = context.getString(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Store a custom content view.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Reaches a dialog only when create() copies it; the listener is then called with
         * BUTTON_POSITIVE on back press.
         */
        public Builder setOnBackKeyPressedListener(DialogInterface.OnClickListener mOnBackKeyPressedListener) {
            this.mOnBackKeyPressedListener = mOnBackKeyPressedListener;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context.getString(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getString(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 返回按钮是否有用，默认 true
         */
        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the title TextView's Visibility
         */
        public Builder setTitleVisibility(Boolean visibility) {
            // The Boolean is unboxed, so passing null throws NullPointerException.
            this.titleVisibility = visibility;
            return this;
        }

        /**
         * Set the message TextView's Visibility
         */
        public Builder setMessageVisibility(Boolean visibility) {
            // The Boolean is unboxed, so passing null throws NullPointerException; the message
            // also needs non-null text to show.
            this.messageVisibility = visibility;
            return this;
        }

        public ConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call builds a new dialog with a freshly inflated layout, so one builder can
            // produce several dialogs.
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.CLDialog);
            View layout = inflater.inflate(R.layout.cl_confirm_dialog_warn, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The title shows only when titleVisibility is true, even if setTitle was called; a
            // null title then shows empty text.
            if (titleVisibility) {
                layout.findViewById(R.id.warn_dialog_title).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.warn_dialog_title)).setText(title);
            } else {
                layout.findViewById(R.id.warn_dialog_title).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.warn_btn_dialog_ok)).setText(positiveButtonText);
                // With no listener no click handler is set here; a set listener does not dismiss
                // the dialog, so it must do that itself if needed.
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.warn_btn_dialog_ok)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // Only a null text hides the button; an empty string still shows it.
                layout.findViewById(R.id.warn_btn_dialog_ok).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.warn_btn_dialog_cancel)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.warn_btn_dialog_cancel)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // Only a null text hides the button; an empty string still shows it.
                layout.findViewById(R.id.warn_btn_dialog_cancel).setVisibility(View.GONE);
            }
            // Both non-null text and messageVisibility are needed; missing either hides the
            // message.
            if (message != null && messageVisibility) {
                ((TextView) layout.findViewById(R.id.warn_dialog_message)).setText(message);
                layout.findViewById(R.id.warn_dialog_message).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.warn_dialog_message).setVisibility(View.GONE);
            }
            // Copied at create time, so a later setOnBackKeyPressedListener call does not reach
            // this dialog.
            dialog.mOnBackKeyPressedListener = mOnBackKeyPressedListener;
            dialog.setContentView(layout);
            // Applied last, after the content is set.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

    /**
     * The listener runs before super, which cancels the dialog only when it is cancelable, so with
     * cancelable false the listener still fires but the dialog stays.
     */
    @Override
    public void onBackPressed() {
        if (mOnBackKeyPressedListener != null) {
            // The same constant as the positive button, so a shared listener cannot tell a back
            // press from a positive click by the which value.
            mOnBackKeyPressedListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        super.onBackPressed();
    }
}
