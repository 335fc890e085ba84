/*
 * A single-page pager adapter that hosts a brand search screen. Typing in the search box starts a
 * server search once the text reaches three characters. The results are copied into Brand objects
 * and shown in a list, and tapping one posts that Brand to the handler the caller supplies. The
 * constructor must run its steps in order: inflate, look up views, attach listeners, then build
 * the list adapter. brandResults backs the list, suggestions holds the latest raw server reply,
 * and recipientAsyncTask is the in-flight search, which is cancelled when a newer one starts.
 * Replies arrive on brandRequestHandler, which either fills the list or shows an error dialog
 * chosen from the network state and HTTP status.
 */
package com.cymelia.courier.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.prilero.androidshared.utils.MMNetworkConnection;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelper;
import com.cymelia.courier.api.data.request.xerox.RecipientRequest;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.RecipientBuilder;
import com.cymelia.courier.builder.RecipientBuilder.WebRequestTypeRecipient;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.SingleBrandSearchResult;
import com.cymelia.courier.model.xerox.Brand;
import com.cymelia.courier.utils.IObserver;
import com.cymelia.courier.utils.UIWorkarounds;
import com.cymelia.courier.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ViewBrandAdapter extends PagerAdapter {

	/**
	 * getCount returns this value, so the pager shows exactly one page, the layout stored at index
	 * 0 of views.
	 */
	private static int VIEW_COUNT = 1;
	private Context context;
	private LayoutInflater layoutInflater;

	private TextView enterInsText;

	private ArrayList<ViewGroup> views;
	private LinearLayout lLay;

	private ProgressBar progressBar;
	private EditText findRecipientSearchText;
	private ImageButton clearTextBtn;
	private ListView searchResultsListView;

	public String selectedRecipient = null;

	/**
	 * Holds the last typed text that was non-blank and did not match a listed brand's short name.
	 */
	private CharSequence currentSearchKey;

	private IObserver mObserver;

	/**
	 * Kept so that a newer search can cancel the previous request before it starts its own.
	 */
	private AsyncTask<MMAbstractDataRequest, Void, MMDataResult<?>> recipientAsyncTask;

	/**
	 * suggestions is the raw list from the last successful reply, which handleBrandSuggestions
	 * reads. brandResults is the list handed to the list adapter at construction.
	 */
	private List<SingleBrandSearchResult> suggestions;
	private ArrayList<Brand> brandResults;

	private ArrayAdapter<Brand> mFindBrandListAdapter;
	/**
	 * Receives a Message whose obj is the chosen Brand, or null when the search box is cleared.
	 */
	private Handler selectedBrandHandler;

	private OnEditorActionListener findRecipientSearchTextOnEditorActionListener = new OnEditorActionListener() {

		// Returning false lets the default editor-action handling run after the keyboard is
		// hidden.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Make sure the user isn't still typing it
			if (actionId == EditorInfo.IME_ACTION_DONE) {

				// Now that the user is done, hide the keyboard
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						findRecipientSearchText.getApplicationWindowToken(), 0);
			}
			return false;
		}
	};

	/**
	 * Drives the whole search flow: each text change either resets the list, shows the
	 * three-character hint, or starts a server request.
	 */
	private TextWatcher recipientsTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Blank text, or text equal to a listed brand's short name ignoring case, resets the
			// list and hides the controls instead of searching again.
			if (s.toString().trim().length() == 0
					|| resultHasString(s.toString())) {
				MMLogger.logInfo(this.getClass().getSimpleName(),
						"################ Inside of recipientsTextWatcher");
				clearTextBtn.setVisibility(View.GONE);
				enterInsText.setVisibility(View.GONE);
				brandResults.clear();
				mFindBrandListAdapter.clear();
				findRecipientSearchText.invalidate();
				searchResultsListView.invalidate();
				progressBar.setVisibility(View.GONE);

			} else {
				clearTextBtn.setVisibility(View.VISIBLE);
				currentSearchKey = s;

				mFindBrandListAdapter.clear();
				searchResultsListView.setAdapter(mFindBrandListAdapter);
				searchResultsListView.invalidate();

				if (currentSearchKey == null || currentSearchKey.toString().isEmpty()) {
					return;
				}

				// The length check counts untrimmed characters. For example, "ab" shows the
				// instruction text, while "abc" and " ab" (three characters) both start a search.
				if (currentSearchKey.length() >= 3) {
					enterInsText.setVisibility(View.GONE);
					fetchAutoSuggesstionsForRecipients(s.toString());
				} else {
					brandResults.clear();
					mFindBrandListAdapter.clear();
					progressBar.setVisibility(View.GONE);
					findRecipientSearchText.invalidate();
					searchResultsListView.invalidate();
					enterInsText.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Acts only when the box holds non-blank text. setText("") fires the watcher's blank branch,
	 * which empties the list, and setSelectedBrand(null) then tells the owner that no brand is
	 * selected.
	 */
	private OnClickListener clearTextBtnListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (findRecipientSearchText.getText().toString().trim().length() > 0) {
				clearTextBtn.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(findRecipientSearchText, 0);
				findRecipientSearchText.setEnabled(true);
				findRecipientSearchText.setText("");
				setSelectedBrand(null);
			}
		}
	};

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds the
	 * adapter. msg.obj is expected to be the result posted by MMDataApiAsyncTask.
	 */
	private Handler brandRequestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			@SuppressWarnings("unchecked")
			MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> webResult = (MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>>) msg.obj;

			// Missing data or a missing result list counts as a failure. A dialog is shown only if
			// the box still has text, so clearing the box mid-request stays silent.
			if (webResult.theData == null || webResult.theData.result == null) {
				MMLogger.logInfo(this.getClass().getSimpleName(),
						"################ Inside of brandRequestHandler 1");
				if (!findRecipientSearchText.getText().toString().trim().isEmpty()) {
					String dialogBody;
					String title;

					// Checks run in order: no network first, then status 200, which means the
					// server answered but found nothing, then 503 or 504 for server down, and any
					// other status gives the generic message. For example, status 500 on a
					// connected device shows the unable-to-connect message.
					if (!MMNetworkConnection.isConnected(context)) {
						dialogBody = context
								.getString(R.string.no_network_available_detailed_msg);
						title = context.getString(R.string.no_network_available_msg);
					} else if (webResult.statusCode == 200) {
						dialogBody = context
								.getString(R.string.dialogBodyNotFound);
						title = context.getString(R.string.dialogTitleNotFound);
					} else if (webResult.statusCode == 503 || webResult.statusCode == 504) {
						dialogBody = context
								.getString(R.string.server_down_error_msg);
						title = context.getString(R.string.server_error);
					} else {
						dialogBody = context
								.getString(R.string.unable_to_connect_to_server_error_msg);

						title = context.getString(R.string.server_error);
					}



					showCustomDialog(title, dialogBody);
				}
			} else {
				// Success path: the keyboard is hidden and the reply is stored in suggestions
				// before handleBrandSuggestions reads it.
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						findRecipientSearchText.getApplicationWindowToken(), 0);
				suggestions = webResult.theData.result;
				if (suggestions != null && suggestions.size() != 0) {
					handleBrandSuggestions();
				} else {
					MMLogger.logInfo(this.getClass().getSimpleName(),
							"################ Inside of brandRequestHandler");
					if (!findRecipientSearchText.getText().toString().trim().isEmpty()) {
						String dialogBody;
						String title;

						if (!MMNetworkConnection.isConnected(context)) {
							dialogBody = context
									.getString(R.string.no_network_available_detailed_msg);
							title = context.getString(R.string.no_network_available_msg);
						} else if (webResult.statusCode == 200) {
							dialogBody = context
									.getString(R.string.dialogBodyNotFound);
							title = context.getString(R.string.dialogTitleNotFound);
						} else if (webResult.statusCode == 503 || webResult.statusCode == 504) {
							dialogBody = context
									.getString(R.string.server_down_error_msg);
							title = context.getString(R.string.server_error);
						} else {
							dialogBody = context
									.getString(R.string.unable_to_connect_to_server_error_msg);

							title = context.getString(R.string.server_error);
						}



						showCustomDialog(title, dialogBody);
					}
				}
			}

			// Runs on every path, so the spinner started in fetchAutoSuggesstionsForRecipients is
			// hidden whatever the outcome.
			progressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Clicks are ignored while the box is blank, and a Brand without client_short_name is never
	 * passed to the owner.
	 */
	private OnItemClickListener searchResultsListViewOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MMLogger.logInfo("View Brand Adapter", "--findRecipientSearchText:" + findRecipientSearchText.getText());
			if (findRecipientSearchText.getText().toString().trim().length() > 0) {
				Brand selectedDestination = (Brand) (parent.getAdapter())
						.getItem(position);

				if (selectedDestination != null) {
					// Now that the user is done, hide the keyboard
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							findRecipientSearchText.getApplicationWindowToken(), 0);

					if (selectedDestination.client_short_name != null) {
						setSelectedBrand(selectedDestination);
					}
				}
			}
		}
	};
	/**
	 * Any change in scroll state hides the keyboard so the results stay visible.
	 */
	private OnScrollListener searchResultsListViewOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hide the keyboard while the results are scrolled
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					findRecipientSearchText.getApplicationWindowToken(), 0);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * The order matters: initUI looks up views inside lLay, which inflateTheLayouts creates, and
	 * the listeners and list adapter need those views to exist.
	 */
	public ViewBrandAdapter(Context context,
			Handler selectedBrandHandler,
			ActionBarHelper mActionBarHelper) {
		this.context = context;
		this.selectedBrandHandler = selectedBrandHandler;
		brandResults = new ArrayList<Brand>();
		inflateTheLayouts();
		initUI();
		setListeners();
		setFindRecipientAutoTv();
	}

	private void inflateTheLayouts() {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		views = new ArrayList<ViewGroup>();
		// Inflated with no parent. The page is attached to the pager only when instantiateItem
		// adds it.
		lLay = (LinearLayout) layoutInflater.inflate(
				R.layout.brand_selection_screen_items, null);
		views.add(lLay);
	}

	private void initUI() {
		searchResultsListView = (ListView) lLay
				.findViewById(R.id.brand_search_results_list);
		progressBar = (ProgressBar) lLay
				.findViewById(R.id.brand_des_search_progress_bar);
		findRecipientSearchText = (EditText) lLay
				.findViewById(R.id.brand_des_search_edit_text);
		clearTextBtn = (ImageButton) lLay
				.findViewById(R.id.brand_des_search_clear_text_btn);
		enterInsText = (TextView) lLay
				.findViewById(R.id.instruction_txt);
		UIWorkarounds.setOverscrollFooter(searchResultsListView, null);
	}

	private void setListeners() {
		findRecipientSearchText.addTextChangedListener(recipientsTextWatcher);
		clearTextBtn.setOnClickListener(clearTextBtnListener);
		findRecipientSearchText
				.setOnEditorActionListener(findRecipientSearchTextOnEditorActionListener);
	}

	/**
	 * The list adapter is built over brandResults, so filling that list and setting the adapter
	 * again shows new results.
	 */
	private void setFindRecipientAutoTv() {
		mFindBrandListAdapter = new BrandListAdapter(context,
				R.layout.brands_selection_list_item, brandResults);
		searchResultsListView.setAdapter(mFindBrandListAdapter);

		findRecipientSearchText.addTextChangedListener(recipientsTextWatcher);
	}

	/**
	 * Any earlier request is cancelled with interruption allowed before a new one starts. The
	 * spinner shown here stays up until brandRequestHandler hides it.
	 */
	public void fetchAutoSuggesstionsForRecipients(String searchTerm) {
		RecipientRequest request = new RecipientRequest();
		request.requestDelegate = new RecipientBuilder();
		request.requestType = WebRequestTypeRecipient.GetBrandSearchWithoutShortNameResults;
		request.searchTerm = searchTerm;
		if (recipientAsyncTask != null) {
			recipientAsyncTask.cancel(true);
			MMLogger.logInfo("ViewPagerAdapter", "Cancelled the recipient async task");
		}
		progressBar.setVisibility(View.VISIBLE);
		// The reply is delivered to brandRequestHandler, which updates the UI on the handler's
		// looper.
		recipientAsyncTask = new MMDataApiAsyncTask(true,
				context.getApplicationContext(), brandRequestHandler, null)
				.execute(request);
	}

	/**
	 * Rebuilds the list from suggestions only if the box is still non-blank, so a reply that
	 * arrives after the box was cleared leaves the list empty. Setting the adapter again redraws
	 * the list and attaches the click and scroll listeners.
	 */
	protected void handleBrandSuggestions() {
		brandResults.clear();
		mFindBrandListAdapter.clear();
		if (!findRecipientSearchText.getText().toString().trim().isEmpty()) {
			MMLogger.logInfo(this.getClass().getSimpleName(),
					"################ Inside of handleBrandSuggestions");
			brandResults.addAll(getBrandNames(suggestions));

			searchResultsListView.setAdapter(mFindBrandListAdapter);

			searchResultsListView
					.setOnItemClickListener(searchResultsListViewOnItemClickListener);
			searchResultsListView
					.setOnScrollListener(searchResultsListViewOnScrollListener);
		} else if (findRecipientSearchText.getText().toString().trim().isEmpty()) {
			findRecipientSearchText.invalidate();
			searchResultsListView.invalidate();
		}
	}

	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	private void setSelectedBrand(Brand selectedBrand) {
		// Message.obtain takes a message from the shared pool. obj may be null, which the owner
		// receives as "no brand".
		Message m = Message.obtain();
		m.obj = selectedBrand;
		selectedBrandHandler.sendMessage(m);
	}

	/**
	 * Builds one Brand per search result in the same order, so list positions match server order.
	 * The only caller passes a non-null, non-empty suggestions list.
	 */
	private ArrayList<Brand> getBrandNames(
			List<SingleBrandSearchResult> suggestions) {
		ArrayList<Brand> brands = new ArrayList<Brand>();
		for (SingleBrandSearchResult brand : suggestions) {
			brands.add(getNewBrand(brand));
		}
		return brands;
	}

	/**
	 * A field-by-field copy. Any Brand field not assigned here keeps its default value.
	 */
	private Brand getNewBrand(SingleBrandSearchResult brand) {
		Brand br = new Brand();
		br.client_id = brand.client_id;
		br.client_name = brand.client_name;
		br.resource_bundle_version = brand.resource_bundle_version;
		br.stylesheet_version = brand.stylesheet_version;
		br.client_short_name = brand.client_short_name;
		br.save_as_draft = brand.save_as_draft;
		br.custom_field_description = brand.custom_field_description;
		br.custom_field_type = brand.custom_field_type;
		br.custom_field_info = brand.custom_field_info;
		br.has_custom_field_on_summary = brand.has_custom_field_on_summary;
		br.is_custom_field_optional = brand.is_custom_field_optional;
		br.enable_gallery = brand.enable_gallery;
		return br;

	}

	/**
	 * A linear, case-insensitive scan. Brands whose short name is null never match, because
	 * equalsIgnoreCase(null) returns false.
	 */
	private boolean resultHasString(String s) {
		for (Brand br : brandResults) {
			if (s.equalsIgnoreCase(br.client_short_name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return VIEW_COUNT;
	}

	/**
	 * Removes the page from the pager while views keeps it, so instantiateItem can add the same
	 * view back later.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View collection, int position) {

		// With a count of one, position is 0, and the same inflated layout is reused every time.
		View myView = views.get(position);
		((ViewPager) collection).addView(myView);
		return myView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Uses identity comparison, because instantiateItem returns the page view itself as the
		// key object.
		return view == ((ViewGroup) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so after a restore the pager rebuilds the page from its current
		// fields.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}


	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat the page as removed on notifyDataSetChanged, so it
		// destroys the page and instantiates it again.
		return POSITION_NONE;
	}

	public void setObserver(IObserver observer) {
		mObserver = observer;
	}

	/**
	 * Shows a dialog with a single OK button that dismisses it.
	 */
	private void showCustomDialog(String title, String body) {
		com.cymelia.courier.view.CustomDialog.Builder builder = new com.cymelia.courier.view.CustomDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(body);

		builder.setNegativeButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		CustomDialog dialog = builder.create();
		// Not cancelable, so back presses and outside taps leave the dialog open and only OK
		// closes it.
		dialog.setCancelable(false);
		dialog.show();

	}

}
