/*
 * Builds a themed dialog from one shared layout. A Builder collects an optional title, message,
 * button labels and listeners, and create() inflates the layout, shows only the parts that were
 * configured and hides the rest with GONE. Each button listener is wrapped so that it receives the
 * built dialog and a DialogInterface button constant. When the build type is GENERIC, StyleManager
 * restyles the buttons, divider and toggle before the content is set. create() reads the Builder
 * fields once, so every setter must be called before it, and later setter calls do not reach a
 * dialog that was already built.
 */
package com.cymelia.courier.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.whitelabel.framework.StyleManager;

/**
 * Adds no behaviour of its own to Dialog, so its look comes entirely from the theme and the
 * content that create() gives it.
 */
public class CustomDialog extends Dialog {

	/**
	 * create() always builds through this constructor with R.style.Dialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog.
	 */
	public static class Builder {

		/**
		 * Used both to resolve string resources in the int setters and to inflate the layout and
		 * build the dialog in create().
		 */
		private Context context;
		private String titleText;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;

		/**
		 * create() tests these listeners, not the labels, to decide what to show, so a label set
		 * with a null listener is never displayed.
		 */
		android.content.DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener, listBtn1ClickListener, listBtn2ClickListener;
		private String listBtn1Text, listBtn2Text;
		/**
		 * When null, create() hides the whole dialog_middle_layout, not only the toggle.
		 */
		private CompoundButton.OnCheckedChangeListener deleteToggleBtnListener;

		/**
		 * When true, create() recolours the title from R.string.titleTextColor and makes the title
		 * and body sans-serif bold; the shown code adds no view for it.
		 */
		private boolean isCloseBtnRequired;
		/**
		 * Taken once from the shared StyleManager instance when the Builder is constructed.
		 */
		private StyleManager styleManager = StyleManager.getShared();

		/**
		 * Constructs Dialog box
		 * 
		 * @param context
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.titleText = title;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			// The cast needs a plain-text resource: getText returns a CharSequence, and styled
			// text is not a String.
			this.titleText = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Close Button flag.
		 * 
		 * @param isCloseBtnRequired
		 * @return
		 */
		public Builder setIsCloseBtnRequired(boolean isCloseBtnRequired) {
			this.isCloseBtnRequired = isCloseBtnRequired;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// Has the same plain-text requirement as setTitle(int).
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Ignored; the dialog background is not changed.
		 * 
		 * @param id
		 * @return
		 */
		public Builder setBackgroundResource(int id) {
			return this;
		}

		/**
		 * Set a list button to the dialog box.
		 * 
		 * @param listButton1Text
		 * @return
		 */
		public Builder setListButton1(String listButton1Text, android.content.DialogInterface.OnClickListener listener) {
			// The label is used only when the listener is non-null, and a non-null listener on
			// either list button switches create() into list mode.
			this.listBtn1Text = listButton1Text;
			this.listBtn1ClickListener = listener;
			return this;
		}

		/**
		 * Set a list button to the dialog box.
		 * 
		 * @param listBtn2Text
		 * @return
		 */
		public Builder setListButton2(String listBtn2Text, android.content.DialogInterface.OnClickListener listener) {
			this.listBtn2Text = listBtn2Text;
			this.listBtn2ClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText, android.content.DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the Toggle button listener
		 * 
		 * @param deleteToggleBtnListener
		 * @return
		 */
		public Builder setToggleButton(CompoundButton.OnCheckedChangeListener deleteToggleBtnListener) {
			this.deleteToggleBtnListener = deleteToggleBtnListener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText, android.content.DialogInterface.OnClickListener listener) {
			// Resolved at once through the Builder's context, with the same plain-text requirement
			// as the other int setters.
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText, android.content.DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			MMLogger.logInfo("xerox", "CustomDialog create --styleManager.actionBarCheck::" + styleManager.actionBarCheck);
			final CustomDialog dialog;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog is built before any listener is attached, so the anonymous click handlers
			// can capture it as a final local and pass it to the caller's listener.
			dialog = new CustomDialog(context, R.style.Dialog);
			// Inflated with a null parent, so the root's layout params are not applied until
			// setContentView attaches it.
			View layout = inflater.inflate(R.layout.custom_dialog, null);

			// Styling runs before any visibility change, so buttons that are later hidden with
			// GONE are styled as well.
			if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
			{
				Button positive_button = (Button) layout
						.findViewById(R.id.dialog_positive_btn);
				styleManager.ApplyStyle(positive_button,
						"DialogueImageObject",
						styleManager.imagePath);
				Button negative_button = (Button) layout
						.findViewById(R.id.dialog_negative_btn);
				styleManager.ApplyStyle(negative_button,
						"DialogueImageObject",
						styleManager.imagePath);
				ImageView divider_line = (ImageView) layout
						.findViewById(R.id.dialog_line);
				styleManager
						.ApplyStyle(divider_line,
								"DialogueBoxDeviderObject",
								styleManager.imagePath);
	
				ToggleButton toggle_button = (ToggleButton) layout
						.findViewById(R.id.dialog_deleteToggleBtn);
				styleManager.ApplyStyle(toggle_button,
						"ToggleButtonYesNoObject",
						styleManager.imagePath);
			}

			dialog.setContentView(layout);

			/*
			 * Set positive button text and set on click listener
			 */
			if (positiveButtonClickListener != null) {
				((Button) layout.findViewById(R.id.dialog_positive_btn))
						.setText(positiveButtonText);
				((Button) layout.findViewById(R.id.dialog_positive_btn))
						.setOnClickListener(new View.OnClickListener() {
							// Reports BUTTON_POSITIVE with the built dialog; nothing here
							// dismisses it, so the listener must dismiss it if that is wanted.
							public void onClick(View v) {
								positiveButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			} else {
				// GONE removes the button from layout entirely, so it takes no space.
				layout.findViewById(R.id.dialog_positive_btn).setVisibility(
						View.GONE);
			}

			/*
			 * Set negative button text and set on click listener
			 */
			if (negativeButtonClickListener != null) {
				((Button) layout.findViewById(R.id.dialog_negative_btn))
						.setText(negativeButtonText);
				((Button) layout.findViewById(R.id.dialog_negative_btn))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								negativeButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			} else {
				layout.findViewById(R.id.dialog_negative_btn).setVisibility(
						View.GONE);
			}

			/*
			 * Set toggle button listener
			 */
			if (deleteToggleBtnListener != null) {
				((ToggleButton) layout.findViewById(R.id.dialog_deleteToggleBtn))
						.setOnCheckedChangeListener(deleteToggleBtnListener);
			} else {
				// Without a toggle listener the whole middle container is hidden.
				layout.findViewById(R.id.dialog_middle_layout).setVisibility(
						View.GONE);
			}

			/*
			 * Set List buttons text and respective listeners
			 */
			if (listBtn1ClickListener != null || listBtn2ClickListener != null) {

				// When either list listener is set, the top area is replaced by the list area;
				// inside it, a list button without a listener is still hidden on its own.
				layout.findViewById(R.id.dialog_top_layout).setVisibility(
						View.GONE);
				((LinearLayout) layout.findViewById(R.id.dialog_list_layout))
						.setVisibility(View.VISIBLE);
				if (listBtn1ClickListener != null) {
					((Button) layout.findViewById(R.id.dialog_listBtn1))
							.setText(listBtn1Text);
					((Button) layout.findViewById(R.id.dialog_listBtn1))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Both list buttons report BUTTON_NEGATIVE, so a callback can
									// tell them apart only by which listener object was called.
									listBtn1ClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				} else {
					layout.findViewById(R.id.dialog_listBtn1).setVisibility(
							View.GONE);
				}

				if (listBtn2ClickListener != null) {
					((Button) layout.findViewById(R.id.dialog_listBtn2))
							.setText(listBtn2Text);
					((Button) layout.findViewById(R.id.dialog_listBtn2))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									listBtn2ClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				} else {
					layout.findViewById(R.id.dialog_listBtn2).setVisibility(
							View.GONE);
				}

			} else {
				((LinearLayout) layout.findViewById(R.id.dialog_list_layout))
						.setVisibility(View.GONE);
			}

			// Color.parseColor throws IllegalArgumentException if R.string.titleTextColor is not a
			// colour string such as #RRGGBB.
			if (isCloseBtnRequired) {
				((TextView) layout.findViewById(R.id.dialog_title))
						.setTextColor(Color.parseColor(context.getResources()
								.getString(R.string.titleTextColor)));
				((TextView) layout.findViewById(R.id.dialog_title)).setTypeface(
						Typeface.SANS_SERIF, Typeface.BOLD);
				((TextView) layout.findViewById(R.id.dialog_body_txt))
						.setTextColor(Color.BLACK);
				((TextView) layout.findViewById(R.id.dialog_body_txt))
						.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			}

			// A null title or message leaves whatever text the layout itself defines.
			if (titleText != null) {
				((TextView) layout.findViewById(R.id.dialog_title))
						.setText(titleText);
			}

			if (message != null) {
				((TextView) layout.findViewById(R.id.dialog_body_txt))
						.setText(message);
			}

			dialog.setContentView(layout);
			// The window background is replaced with a ColorDrawable only on API 14 and later;
			// below that the background from the R.style.Dialog theme stays.
			if (Build.VERSION.SDK_INT >= 14)
				dialog.getWindow()
						.setBackgroundDrawable(new ColorDrawable(0));

			return dialog;
		}

	}

}
