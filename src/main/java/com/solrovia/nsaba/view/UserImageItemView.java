/*
 * A gallery cell that shows one photo from the app-wide user or photographer image lists and lets
 * the user toggle that photo in favourites, a quick album, the proofing product, each product and
 * the share list. initWithContext inflates the layout, shows or hides buttons from flags on
 * WZApplication.userInfo, and builds one PhotoActionButton per product. setInfo binds a (folder
 * index, file index) pair and must run before any click handler, because those handlers read
 * photoPair. Most clicks change the shared userInfo collections at once, start a network task and
 * tell the hosting UserGalleryActivity to refresh. The share chooser lists apps that accept an
 * image send, and the chosen entry either uploads with a stored web-login token or sends the
 * downloaded file to that app.
 */
package com.solrovia.nsaba.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovia.nsaba.R;
import com.solrovia.nsaba.WZApplication;
import com.solrovia.nsaba.activity.BaseActivity;
import com.solrovia.nsaba.activity.SorryActivity;
import com.solrovia.nsaba.activity.UserGalleryActivity;
import com.solrovia.nsaba.entity.ProductInfo;
import com.solrovia.nsaba.entity.ShareImageInfo;
import com.solrovia.nsaba.network.AddRemoveProductFromToFavoriteTask;
import com.solrovia.nsaba.network.AddRemoveProductTask;
import com.solrovia.nsaba.network.putImageTask;
import com.solrovia.nsaba.network.putImageTaskWhatsup;
import com.solrovia.nsaba.utils.GlobalFunc;
import com.solrovia.nsaba.utils.Pair;
import com.solrovia.nsaba.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view casts getContext() to UserGalleryActivity in several places, so it can only be inflated
 * inside that activity. It also registers itself as the click listener for the print, share,
 * proofing and product buttons, and onClick tells them apart by view id.
 */
@SuppressLint("JavascriptInterface")
public class UserImageItemView extends RelativeLayout implements
		OnClickListener {

	private static final String TAG = "UserImageItemView";
	private AlertDialog alert;
	private ProgressBar progressBar;
	private WebView web_fblogin;
	private Dialog dialog;
	/**
	 * Static, so every instance shares it, and each initWithContext reassigns it to the same
	 * "SolroVia" preferences file. It holds the web-login access token under the key "token",
	 * which ShareIntent reads and MyWebChromeClient writes.
	 */
	private static SharedPreferences mediaPrefs;
	private ProgressDialog progress;
	/**
	 * Set only through setAddedInfo, together with position.
	 */
	boolean isAdded = false;
	int position = 0;
	/**
	 * The photo this cell currently shows. first indexes the images list (a folder) and second
	 * indexes that folder's files. The favourite, product, proofing and sharing collections hold
	 * this pair, so they rely on Pair equality.
	 */
	Pair<Integer, Integer> photoPair;
	/**
	 * Holds the favourite "pop" animation while it runs. The listeners check for identity with
	 * this field, so an animation that has already been replaced does not reset the button or
	 * clear the field.
	 */
	private AnimatorSet favoriteRunningAnimatorSet;

	private ImageView btnMakeFavorite;
	ImageView btnShare;
	private ImageView btnShareOutside;
	private ProgressBar progressLoading;
	ToggleButton proofing_selector;
	private ToggleButton imageButtonQuickAlbumCheckmar;
	private View buttonQuickAlbum;
	private View layoutSharePrintInside;
	private View layoutSharePrintOutside;

	AspectImageView image;
	TextView tvName;
	LinearLayout layoutButtons;
	private RelativeLayout layoutButtonsQuickAlbum;
	ImageButton btnPrintMe;
	ImageButton btnPrintMeOutside;
	private ProgressDialog pd;
	/**
	 * Entry i matches userInfo.products.get(i), and each button's tag is that same index, which
	 * onProductItemClick uses to find both the product and the button.
	 */
	ArrayList<PhotoActionButton> btnActions;
	/**
	 * Holds the source path passed to shareImage. ShareIntent later uploads it as is or replaces
	 * it with its download path.
	 */
	private String sharefile = "";
	boolean isPhotographer;

	public UserImageItemView(Context context) {
		super(context);
		initWithContext(context);
	}

	public UserImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public UserImageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	@SuppressLint("NewApi")
	public UserImageItemView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.initWithContext(context);
	}

	/**
	 * Runs once per instance, from every constructor. Buttons are hidden here from global flags,
	 * and setInfo can change share visibility again for each photo. No photo is bound yet, so
	 * nothing here may read photoPair.
	 */
	public void initWithContext(Context context) {
		pd = new ProgressDialog(context);
		pd.setMessage("Please wait Loading...");
		mediaPrefs = this.getContext().getSharedPreferences(
				"SolroVia", Context.MODE_PRIVATE);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_user_image, this);

		image = (AspectImageView) findViewById(R.id.image);
		progressLoading = (ProgressBar) findViewById(R.id.progressLoading);

		layoutSharePrintInside = findViewById(R.id.layout_share_print_inside);
		layoutSharePrintOutside = findViewById(R.id.layout_share_print_outside);

		tvName = (TextView) findViewById(R.id.tv_name);

		// showImageName of 1 shows the file name caption. Any other value hides it.
		if (WZApplication.userInfo.showImageName == 1) {
			tvName.setVisibility(View.VISIBLE);
		} else {
			tvName.setVisibility(View.GONE);
		}

		btnShare = (ImageView) findViewById(R.id.btn_share);
		btnShareOutside = (ImageView) findViewById(R.id.btn_share_outside);

		btnMakeFavorite = (ImageView) findViewById(R.id.user_image_make_favorite);

		proofing_selector = (ToggleButton) findViewById(R.id.btn_star_me);
		// Runs before the ProofingProduct check below, so a missing proofing product hides the
		// selector whatever updateAlbFolder decided.
		updateAlbFolder();

		if (null == WZApplication.userInfo.ProofingProduct())
			proofing_selector.setVisibility(View.GONE);

		btnShare.setOnClickListener(this);
		btnShareOutside.setOnClickListener(this);

		// When isHideFolderItem returns false for the activity's title, both share buttons are
		// hidden. setInfo later shows or hides them again for each folder.
		String title = ((UserGalleryActivity) getContext()).title;
		if (!WZApplication.userInfo
				.isHideFolderItem(title)) {
			btnShare.setVisibility(View.GONE);
			btnShareOutside.setVisibility(View.GONE);
		}

		// disableShare wins over every other rule, here and again in setInfo.
		if (WZApplication.userInfo.disableShare) {
			btnShare.setVisibility(View.GONE);
			btnShareOutside.setVisibility(View.GONE);
		}

		btnPrintMe = (ImageButton) findViewById(R.id.btn_print_me);
		btnPrintMeOutside = (ImageButton) findViewById(R.id.btn_print_outside);

		btnPrintMeOutside.setOnClickListener(this);
		btnPrintMe.setOnClickListener(this);

		// showStore of 1 shows both print buttons. Any other value hides them.
		if (WZApplication.userInfo.showStore == 1) {
			btnPrintMe.setVisibility(View.VISIBLE);
			btnPrintMeOutside.setVisibility(View.VISIBLE);
		} else {
			btnPrintMe.setVisibility(View.GONE);
			btnPrintMeOutside.setVisibility(View.GONE);

		}

		// The proofing overrides touch only the inside print and share buttons. The outside
		// variants keep the state set above.
		if (WZApplication.userInfo.isProofing()
				&& WZApplication.userInfo.disableShowStoreProofing)
			btnPrintMe.setVisibility(View.GONE);
		
		if (WZApplication.userInfo.isProofing()
				&& WZApplication.userInfo.disableShareOnProofing)
			btnShare.setVisibility(View.GONE);

		// Guests see the outside share/print layout instead of the inside one.
		if (WZApplication.userInfo.isGuest()) {
			layoutSharePrintInside.setVisibility(View.GONE);
			layoutSharePrintOutside.setVisibility(View.VISIBLE);
		}

		layoutButtons = (LinearLayout) findViewById(R.id.layout_buttons);

		// Quick Album View
		layoutButtonsQuickAlbum = (RelativeLayout) findViewById(R.id.layout_buttons_quick_album);
		if (WZApplication.userInfo.isFeatureQuickAlbumEnable()) {
			layoutButtonsQuickAlbum.setVisibility(View.VISIBLE);
		} else {
			layoutButtonsQuickAlbum.setVisibility(View.GONE);
		}

		setClickable(true);

		int buttonLayoutID;

		// The quick-album checkmark is inflated and wired only when quickAlbumEnable is set.
		// Otherwise buttonQuickAlbum and imageButtonQuickAlbumCheckmar stay null, which setInfo
		// and setInfoEmpty check for.
		if (WZApplication.userInfo.quickAlbumEnable) {

			// The English layout is used for the English version and the right-to-left layout for
			// every other language.
			buttonLayoutID = WZApplication.photographerInfo.isEnglishVersion() ? R.layout.view_layout_quick_album
					: R.layout.view_layout_quick_album_rtl;
			buttonQuickAlbum = LayoutInflater.from(context).inflate(
					buttonLayoutID, null);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonQuickAlbum.setLayoutParams(params);

			imageButtonQuickAlbumCheckmar = (ToggleButton) buttonQuickAlbum
					.findViewById(R.id.image_button_check);
			// Toggles this photo in the quick album. Local state changes right away, before the
			// server answers. The listener only updates the album count and tells the activity,
			// and nothing is undone if the request fails.
			imageButtonQuickAlbumCheckmar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String url = Utils.getUrl(WZApplication.userInfo,
							photoPair);
					String fileName = Utils.urlToFileName(url);
					boolean isAdd = true;
					int foundIndex = 0;

					// Looks for the first stored entry that contains fileName as a substring. If
					// one matches, isAdd becomes false and foundIndex points at it. For example,
					// with entries ["a/x.jpg", "b/y.jpg"] and fileName "y.jpg", the loop stops at
					// index 1. With no match or an empty list, isAdd stays true.
					for (String file : WZApplication.userInfo.filesInQuickAlbum) {
						isAdd = !file.contains(fileName);

						if (!isAdd) {
							break;
						}
						foundIndex++;
					}

					final boolean finalIsAdd = isAdd;
					// Product id 1 and the true flag mark this as a quick-album request, unlike
					// the product and proofing calls, which pass false.
					AddRemoveProductTask task = new AddRemoveProductTask(
							getContext(), isAdd, fileName, 1L, true,
							new AddRemoveProductTask.OnRequestListener() {
								@Override
								public void onResponse(int quickAlbumCount) {
									WZApplication.userInfo.numberOfImagesQuickAlbum = quickAlbumCount;
									((UserGalleryActivity) getContext())
											.onQuickAlbumAddedRemoved(
													finalIsAdd, url,
													quickAlbumCount);
								}
							});
					task.execute();

					if (isAdd) {
						imageButtonQuickAlbumCheckmar.setChecked(true);
						WZApplication.userInfo.filesInQuickAlbum.add(fileName);
					} else {
						imageButtonQuickAlbumCheckmar.setChecked(false);
						// Removes by index, not by value, so foundIndex must still point at the
						// matched entry.
						WZApplication.userInfo.filesInQuickAlbum.remove(foundIndex);
					}

					((UserGalleryActivity) getContext()).isMenuRefresh = true;
					((UserGalleryActivity) getContext()).userGalleryRvAdapterAdapter
							.notifyDataSetChanged();

					buttonQuickAlbum.setSelected(isAdd);

					if (isAdd) {
						imageButtonQuickAlbumCheckmar.setChecked(true);
					} else {
						imageButtonQuickAlbumCheckmar.setChecked(false);
					}

					WZApplication.userInfo.isFeatureQuickAlbumEnable();
				}
			});

			layoutButtonsQuickAlbum.addView(buttonQuickAlbum);

			// Hint Texts
			if (!WZApplication.userInfo.isFeatureQuickAlbumEnable()) {
				if (WZApplication.userInfo.quickAlbumButtonMin > 0
						&& WZApplication.userInfo.quickAlbumButtonMax > 0) {
					// Minimum
					String strMinimum = String
							.format(WZApplication.photographerInfo.txtmin + ":%d",
									WZApplication.userInfo.quickAlbumButtonMin);

					// Maximum
					String strMaximum = String
							.format(WZApplication.photographerInfo.txtmax + ":%d",
									WZApplication.userInfo.quickAlbumButtonMax);
				}
			}
		}

		// Lays out the product buttons in rows of up to two. For example, 5 products give rows of
		// 2, 2 and 1. i counts products across all rows, and j counts slots within the current
		// row.
		btnActions = new ArrayList<PhotoActionButton>();
		int i, j = 0;
		for (i = 0; i < WZApplication.userInfo.products.size();) {

			int itemCount = Math.min(2,
					WZApplication.userInfo.products.size() - i);

			View layoutBtnRow = LayoutInflater.from(context).inflate(
					R.layout.view_layout_buttons_2 + (itemCount - 1), null);
			layoutButtons.addView(layoutBtnRow);

			// The inner loop also advances i, so the outer loop has no step of its own.
			for (j = 0; j < itemCount; i++, j++) {

				PhotoActionButton btnAction = (PhotoActionButton) layoutBtnRow
						.findViewById(R.id.btn_action_one + j);
				// The tag is the product index, which onClick sends to onProductItemClick.
				btnAction.setTag(i);

				int clrBtnCell = getResources().getColor(
						R.color.main_purple_color);
				ProductInfo productInfo = WZApplication.userInfo.products.get(i);

				btnAction.setProductName(productInfo.name);
				btnAction.setTextColor(clrBtnCell);

				if (productInfo.isMainProduct) {
					btnAction.setIsMainProduct();
				}

				btnAction.setOnClickListener(this);

				btnActions.add(btnAction);
			}
		}

		if (WZApplication.userInfo.isProofing()
				&& WZApplication.userInfo.disableShowStoreProofing)
			btnPrintMe.setVisibility(View.GONE);

		if (WZApplication.userInfo.isProofing()
				&& WZApplication.userInfo.disableShareOnProofing)
			btnShare.setVisibility(View.GONE);

	}

	/**
	 * The proofing selector shows only when mood board, quick album or normal selection is
	 * enabled, and quick album is not.
	 */
	private void updateAlbFolder() {
		if (this.shouldHideLegacyBottomLayout()
				&& !WZApplication.userInfo.isFeatureQuickAlbumEnable()) {
			proofing_selector.setVisibility(View.VISIBLE);
		} else {
			proofing_selector.setVisibility(View.GONE);
		}
	}

	protected boolean shouldHideLegacyBottomLayout() {
		return (WZApplication.userInfo.isFeatureMoodBoardEnable())
				|| (WZApplication.userInfo.isFeatureQuickAlbumEnable())
				|| WZApplication.userInfo.isFeatureNormalSelectionEnable();
	}

	/**
	 * Binds one photo. It loads the image, sets the caption, then syncs the favourite, share,
	 * proofing, product and quick-album controls with the shared userInfo collections. Because
	 * cells can be rebound, each control is set in both its on and off state.
	 */
	public void setInfo(Pair<Integer, Integer> info, boolean isPhotographer) {
		this.photoPair = info;
		this.isPhotographer = isPhotographer;

		String file = null;
		if (isPhotographer) {
			// Photographer cells read from photographerInfo.images. Client cells read from
			// userInfo.images. Both lists are indexed by the pair.
			file = WZApplication.photographerInfo.images.get(info.first).files
					.get(info.second);
		} else {
			file = WZApplication.userInfo.images.get(info.first).files
					.get(info.second);
		}

		String name = Utils.urlToFileName(file);

		final String url = file;

		// Picasso first calls onPrepareLoad, which loads the small image into the view as a quick
		// preview and shows the spinner. The full-size bitmap then replaces it, or a gray fill
		// appears on failure, and either way the spinner is hidden.
		Target target = new Target() {
			@Override
			public void onPrepareLoad(Drawable arg0) {
				Picasso.with(getContext())
						.load(Utils.getSmallImageUrl(url))
						.into(image);
				progressLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onBitmapFailed(Drawable arg0) {
				image.setImageResource(android.R.color.darker_gray);
				progressLoading.setVisibility(View.GONE);
			}

			@Override
			public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
				image.setImageBitmap(bmp);
				progressLoading.setVisibility(View.GONE);
			}
		};

		Picasso.with(getContext()).load(file).into(target);

		String nameNewLine;
		if (name.contains("/")) {
			// Keeps the last path segment up to its last dot. For example "a/b/IMG_01.jpg"
			// becomes "IMG_01" and "a/IMG.1.jpg" becomes "IMG.1". A name without "/" is used as is,
			// extension included.
			nameNewLine = name.split("/")[name.split("/").length - 1];
			if (nameNewLine.contains(".")) {
				nameNewLine = nameNewLine.substring(0, nameNewLine.lastIndexOf('.'));
			}
		} else {
			nameNewLine = name;
		}
		tvName.setText(" " + nameNewLine);
		image.setTag(info);

		// Once the selection is finished, the favourite button is hidden and the photo can no
		// longer be favourited.
		if (WZApplication.userInfo.hasFinishedSelection()) {
			btnMakeFavorite.setVisibility(View.GONE);
		} else {
			btnMakeFavorite.setVisibility(View.VISIBLE);
		}

		if (WZApplication.userInfo.favouriteImages.contains(info)) {
			btnMakeFavorite.setImageResource(R.drawable.ic_favorite_selected);
		} else {
			btnMakeFavorite
					.setImageResource(R.drawable.ic_favorite_not_selected);
		}

		// The server's favourite call gets the display name without the extension, not the full
		// file name.
		final String finalFilename = nameNewLine;

		// Favourite
		btnMakeFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, not at bind time, so repeated clicks alternate between add
				// and remove.
				final boolean finalIsAdd = !WZApplication.userInfo.favouriteImages
						.contains(info);

				// In any case just update the flag and change the action-icon
				// of the button
				if (finalIsAdd) {
					WZApplication.userInfo.favouriteImages.add(info);
					btnMakeFavorite
							.setImageResource(R.drawable.ic_favorite_selected);
				} else {
					WZApplication.userInfo.favouriteImages.remove(info);
					btnMakeFavorite
							.setImageResource(R.drawable.ic_favorite_not_selected);
				}

				// Cancels any running pop. Its cancel listener still matches the field at that
				// moment, so the button snaps back to full scale and opacity before a new
				// animation starts.
				if (favoriteRunningAnimatorSet != null) {
					favoriteRunningAnimatorSet.cancel();
					favoriteRunningAnimatorSet = null;
				}

				// Only adding plays the pop: the button shrinks to 10% scale and fades out over
				// 150 ms, then the end listener restores scale and opacity to 1.
				if (finalIsAdd) {
					favoriteRunningAnimatorSet = new AnimatorSet();
					favoriteRunningAnimatorSet.playTogether(
							ObjectAnimator.ofFloat(btnMakeFavorite, "scaleX",
									0.1f),
							ObjectAnimator.ofFloat(btnMakeFavorite, "scaleY",
									0.1f),
							ObjectAnimator.ofFloat(btnMakeFavorite, "alpha",
									0f));
					favoriteRunningAnimatorSet
							.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationCancel(Animator animation) {
									if (favoriteRunningAnimatorSet != null
											&& favoriteRunningAnimatorSet
													.equals(animation)) {
										// Reset initial state
										btnMakeFavorite.setScaleX(1.0f);
										btnMakeFavorite.setScaleY(1.0f);
										btnMakeFavorite.setAlpha(1.0f);

										// Release object
										favoriteRunningAnimatorSet = null;
									}
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									if (favoriteRunningAnimatorSet != null
											&& favoriteRunningAnimatorSet
													.equals(animation)) {
										// Reset initial state
										btnMakeFavorite.setScaleX(1.0f);
										btnMakeFavorite.setScaleY(1.0f);
										btnMakeFavorite.setAlpha(1.0f);

										// Release object
										favoriteRunningAnimatorSet = null;
									}
								}
							});
					favoriteRunningAnimatorSet.setDuration(150);
					favoriteRunningAnimatorSet.start();
				}

				AddRemoveProductFromToFavoriteTask task = new AddRemoveProductFromToFavoriteTask(
						getContext(), finalIsAdd, finalFilename,
						new AddRemoveProductFromToFavoriteTask.OnRequestListener() {
							@Override
							public void onResponse(boolean success,
									int serverRetCode) {
								// If the request fails, the local change is undone and the icon
								// flipped back. A successful response changes nothing, since the
								// state was already applied before the request.
								if (!success) {
									Log.e(TAG, "Add to favorite failed - "
											+ finalFilename);

									if (finalIsAdd) {
										WZApplication.userInfo.favouriteImages
												.remove(info);
										btnMakeFavorite
												.setImageResource(R.drawable.ic_favorite_not_selected);
									} else {
										WZApplication.userInfo.favouriteImages
												.add(info);
										btnMakeFavorite
												.setImageResource(R.drawable.ic_favorite_selected);
									}
								}
							}
						});
				// The activity's bottom preview gets the local count right away, without waiting
				// for the server.
				task.execute();

				((UserGalleryActivity) getContext())
						.updateAlbumBottomPreviewForFavoriteProduct(WZApplication.userInfo.favouriteImages
								.size());
			}
		});

		// The folder is everything before the last '/', decoded. For example,
		// ".../Wedding%20Day/IMG.jpg" gives ".../Wedding Day". The url must contain a '/'.
		String folderUrl = url.substring(0, url.lastIndexOf('/'));

		folderUrl = Uri.decode(folderUrl);
		// Per-folder visibility replaces the title-based choice made in initWithContext, and
		// disableShare below still overrides it.
		if (WZApplication.userInfo.isShowImage(folderUrl)) {
			btnShare.setVisibility(View.VISIBLE);
			btnShareOutside.setVisibility(View.VISIBLE);
		} else {
			btnShare.setVisibility(View.GONE);
			btnShareOutside.setVisibility(View.GONE);
		}

		if (WZApplication.userInfo.disableShare) {
			btnShare.setVisibility(View.GONE);
			btnShareOutside.setVisibility(View.GONE);
		}

		findViewById(R.id.tv_head).setVisibility(
				isPhotographer ? View.GONE : View.VISIBLE);

		// Proofing and product states are synced only for client cells. Photographer cells leave
		// those controls as they were.
		if (!isPhotographer) {
			ProductInfo proofingProduct = WZApplication.userInfo.ProofingProduct();
			if (null != proofingProduct) {
				if (proofingProduct.images.contains(info))
					proofing_selector.setChecked(true);
				else
					proofing_selector.setChecked(false);
			}
			proofing_selector.setOnClickListener(this);

			for (int i = 0; i < btnActions.size(); i++) {
				PhotoActionButton btnAction = btnActions.get(i);
				// Each product button is selected, and shows its count badge, only when that
				// product already holds this photo. The count itself is always updated.
				btnAction.setSelected(WZApplication.userInfo.products.get(i).images
						.contains(photoPair));
				if (WZApplication.userInfo.products.get(i).images
						.contains(photoPair)) {
					btnAction.setVisibleCount(true);
				} else {
					btnAction.setVisibleCount(false);
				}

				btnAction
						.setProductCount(WZApplication.userInfo.products.get(i).images
								.size());
			}
		}

		// Cuts off as many leading characters as the encoded baseUrl is long, then decodes the
		// rest. This assumes file starts with the encoded base URL.
		String relativePath = GlobalFunc
				.decodeUrl(
						file
								.substring(
										GlobalFunc
												.encodeUrl(WZApplication.userInfo.baseUrl)
												.length())).trim();

		boolean foundInQuickItems = false;
		// A substring match, as in the checkmark handler, so an entry that only contains the
		// relative path still counts as found.
		for (String fileNameToFind : WZApplication.userInfo.filesInQuickAlbum) {
			if (fileNameToFind.contains(relativePath)) {
				foundInQuickItems = true;
				break;
			}
		}

		if ((buttonQuickAlbum != null) && (imageButtonQuickAlbumCheckmar) != null) {
			if (foundInQuickItems) {
				buttonQuickAlbum.setSelected(true);
				imageButtonQuickAlbumCheckmar.setChecked(true);
			} else {
				buttonQuickAlbum.setSelected(false);
				imageButtonQuickAlbumCheckmar.setChecked(false);
			}
		}

		WZApplication.userInfo.isFeatureQuickAlbumEnable();

		// With no products there is nothing to print, so the outside layout is used.
		if (WZApplication.userInfo.products.isEmpty()) {
			layoutSharePrintInside.setVisibility(GONE);
			layoutSharePrintOutside.setVisibility(VISIBLE);
		}

		setupShareButton(WZApplication.userInfo.sharingImages
				.contains(photoPair));
	}

	private void setupShareButton(boolean isSelected) {
		if (isSelected) {
			btnShare.setBackgroundResource(R.drawable.ic_share_checked);
			btnShareOutside.setBackgroundResource(R.drawable.ic_share_checked);
		} else {
			btnShare.setBackgroundResource(R.drawable.ic_share_normal);
			btnShareOutside.setBackgroundResource(R.drawable.ic_share_normal);
		}
	}

	/**
	 * Turns the cell into an empty placeholder. It shows a fixed drawable and hides every caption
	 * and action control.
	 */
	public void setInfoEmpty() {
		image.setImageDrawable(getResources().getDrawable(
				R.drawable.black_en_des_button));
		image.setVisibility(View.VISIBLE);
		tvName.setVisibility(View.GONE);
		btnMakeFavorite.setVisibility(View.GONE);
		// Favourite Image
		btnMakeFavorite.setVisibility(View.GONE);
		// Share And Proofing Icons
		btnShare.setVisibility(View.GONE);
		btnShareOutside.setVisibility(View.GONE);
		proofing_selector.setVisibility(View.GONE);

		// Quick Album Icon (only inflated when quick album is enabled)
		if (buttonQuickAlbum != null) {
			buttonQuickAlbum.setVisibility(View.GONE);
		}
		if (imageButtonQuickAlbumCheckmar != null) {
			imageButtonQuickAlbumCheckmar.setVisibility(View.GONE);
		}

		// Share Text Icons
		layoutSharePrintInside.setVisibility(View.GONE);
		layoutSharePrintOutside.setVisibility(View.GONE);
	}

	public void setAddedInfo(boolean is_added, int pos) {
		this.isAdded = is_added;
		this.position = pos;
	}

	public void shareImage(String sourceFileUri, String urlshare) {

		Log.e("remoteURL", "" + urlshare);
		sharefile = sourceFileUri;
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/*");

		List<ResolveInfo> resInfo = getContext().getPackageManager()
				.queryIntentActivities(intent, 0);
		ShareIntentListAdapter adapter = new ShareIntentListAdapter(getContext(), resInfo.toArray());
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Share with ... ");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_print_outside:
		case R.id.btn_print_me: {
			// Print always reads userInfo.images, even when the cell was bound as a photographer
			// cell. The file name passed along is the part after the last '/'.
			String url = WZApplication.userInfo.images.get(photoPair.first).files
					.get(photoPair.second);
			String fileNameProofing = url.substring(url.lastIndexOf('/') + 1);

			((UserGalleryActivity) getContext()).goToCarosel(url,
					fileNameProofing);

			break;
		}
		case R.id.btn_share:
		case R.id.btn_share_outside: {
			onClickShare();

			break;
		}
		case R.id.btn_star_me: {
			onProofingItemClick();
			break;
		}
		default: {
			// Product buttons carry their product index as tag
			onProductItemClick((Integer) v.getTag());
			break;
		}
		}
	}

	/**
	 * Toggles this photo in the proofing product. The selector is hidden when ProofingProduct() is
	 * null, so this relies on a non-null product.
	 */
	public void onProofingItemClick() {

		ProductInfo product = WZApplication.userInfo.ProofingProduct();

		long productId = product.id;

		boolean isAdd = !product.images.contains(photoPair);

		// Only adds are limited. When the product is full, the toggle is reverted and the sorry
		// screen opens without any request or local change.
		if (isAdd && WZApplication.userInfo.isLimited()) {
			int limit = product.limit;

			if (product.images.size() >= limit) {
				proofing_selector.setChecked(false);
				Intent sorryIntent = new Intent(getContext(),
						SorryActivity.class);
				getContext().startActivity(sorryIntent);
				return;
			}
		}

		String fileName = Utils.getUrl(WZApplication.userInfo, photoPair);
		fileName = Utils.urlToFileName(fileName);

		// No listener is passed, so the local change below stands even if the request fails.
		AddRemoveProductTask task = new AddRemoveProductTask(getContext(),
				isAdd, fileName, productId, false, null);
		task.execute();

		if (isAdd) {
			product.images.add(photoPair);

			// Local receivers get the pair and whether it was "added" or "removed" under the
			// "AddIntent" action.
			Intent intentSent = new Intent("AddIntent");
			intentSent.putExtra("AddIntent", "Clicked");
			intentSent.putExtra("first", photoPair.first);
			intentSent.putExtra("second", photoPair.second);
			intentSent.putExtra("action", "added");

			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
					intentSent);

		} else {
			product.images.remove(photoPair);

			Intent intentSent2 = new Intent("AddIntent");
			intentSent2.putExtra("AddIntent", "Clicked");
			intentSent2.putExtra("first", photoPair.first);
			intentSent2.putExtra("second", photoPair.second);
			intentSent2.putExtra("action", "removed");

			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
					intentSent2);
		}

		((UserGalleryActivity) getContext()).isMenuRefresh = true;
		((UserGalleryActivity) getContext()).userGalleryRvAdapterAdapter
				.notifyDataSetChanged();

		if (isAdd)
			proofing_selector.setChecked(true);
		else
			proofing_selector.setChecked(false);

		// The reminder fires whenever the count is the limit or differs from it by a multiple of
		// remindImageCount, in either direction. For example, with limit 20 and remindImageCount
		// 5, it fires at 10, 15, 20 and 25. A remindImageCount of 0 throws ArithmeticException
		// unless the count equals the limit, because of the short-circuit.
		int selectedNo = product.images.size();

		if (selectedNo == product.limit
				|| ((selectedNo - product.limit) % WZApplication.userInfo.remindImageCount) == 0) {
			if (WZApplication.userInfo.isFeatureNormalSelectionEnable()) {
				WZApplication.userInfo.isAbleToFinishSelection();
			}
			
			if (WZApplication.userInfo.isFeatureMoodBoardEnable()) {
				if (WZApplication.userInfo.isAbleToGoToDesignAlbumScreen()) {
					((BaseActivity) getContext())
							.showMoodboardFinishSelectionConfirmationDlg();
				}
			}
		}

		if (WZApplication.userInfo.isFeatureMoodBoardEnable()
				|| WZApplication.userInfo.isFeatureQuickAlbumEnable()
				|| WZApplication.userInfo.isFeatureNormalSelectionEnable()) {
			// Only the main product drives the activity's scrolling preview and bottom count.
			if (product.isMainProduct) {
				String productLink = WZApplication.userInfo.images
						.get(photoPair.first).files.get(photoPair.second);

				((UserGalleryActivity) getContext())
						.updateScrollableImagePreview(productLink, isAdd);
				((UserGalleryActivity) getContext())
						.updateAlbumBottomPreviewForMainProduct(product.images
								.size());
			}
		}

	}

	/**
	 * Toggles this photo in the product at index tag. It follows the same steps as
	 * onProofingItemClick, except that a full product shows a toast, the matching action button is
	 * updated instead of the proofing selector, and no broadcast is sent.
	 */
	public void onProductItemClick(int tag) {

		ProductInfo product = WZApplication.userInfo.products.get(tag);
		long productId = product.id;

		boolean isAdd = !product.images.contains(photoPair);

		if (isAdd && WZApplication.userInfo.isLimited()) {
			int limit = product.limit;
			String productName = product.name;

			if (product.images.size() >= limit) {
				// {n} in the template is replaced by the limit. For example, with limit 20 the
				// text reads "... 20 ..." after the product name.
				String strLimited = WZApplication.photographerInfo.txtIsLimitedToXPhotos;

				Toast.makeText(getContext(),
						productName + " " + strLimited.replace("{n}", "" + limit),
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		String fileName = Utils.getUrl(WZApplication.userInfo, photoPair);
		fileName = Utils.urlToFileName(fileName);

		AddRemoveProductTask task = new AddRemoveProductTask(getContext(),
				isAdd, fileName, productId, false, null);
		task.execute();

		if (isAdd) {
			product.images.add(photoPair);
		} else {
			product.images.remove(photoPair);
		}

		((UserGalleryActivity) getContext()).isMenuRefresh = true;
		((UserGalleryActivity) getContext()).userGalleryRvAdapterAdapter
				.notifyDataSetChanged();

		// Works because btnActions and userInfo.products share indices.
		PhotoActionButton btnAction = btnActions.get(tag);

		btnAction.setSelected(isAdd);

		if (isAdd)
			btnAction.setVisibleCount(true);
		else
			btnAction.setVisibleCount(false);

		btnAction.setProductCount(product.images.size());

		int selectedNo = product.images.size();

		// Uses the same reminder rule as the proofing path: the count equals the limit or differs
		// from it by a multiple of remindImageCount.
		if (selectedNo == product.limit
				|| ((selectedNo - product.limit) % WZApplication.userInfo.remindImageCount) == 0) {
			if (WZApplication.userInfo.isFeatureNormalSelectionEnable()) {
				WZApplication.userInfo.isAbleToFinishSelection();
			}

			if (WZApplication.userInfo.isFeatureMoodBoardEnable()) {
				if (WZApplication.userInfo.isAbleToGoToDesignAlbumScreen()) {
					((BaseActivity) getContext())
							.showMoodboardFinishSelectionConfirmationDlg();
				}
			}
		}

		if (WZApplication.userInfo.isFeatureMoodBoardEnable()
				|| WZApplication.userInfo.isFeatureQuickAlbumEnable()
				|| WZApplication.userInfo.isFeatureNormalSelectionEnable()) {
			if (product.isMainProduct) {
				String productLink = WZApplication.userInfo.images
						.get(photoPair.first).files.get(photoPair.second);

				((UserGalleryActivity) getContext())
						.updateScrollableImagePreview(productLink, isAdd);
				((UserGalleryActivity) getContext())
						.updateAlbumBottomPreviewForMainProduct(product.images
								.size());
			}
		}

	}

	/**
	 * type is the app label from the chooser row. A label containing "Facebook" while logged in
	 * goes through the server upload, which needs the stored token. Any other label sends the file
	 * straight to the chosen app's package.
	 */
	protected void ShareIntent(CharSequence type, ResolveInfo info) {

		if (type.toString().contains("Facebook")
				&& WZApplication.userInfo.isLogined()) {
			alert.dismiss();
			// With no stored token, the login dialog opens instead of an upload. The token arrives
			// later through MyWebChromeClient, so the user has to pick the app again.
			if (mediaPrefs.getString("token", "")
					.length() == 0) {
				showLoginDialog();
			} else {

				progress = new ProgressDialog(getContext());
				progress.setTitle("Loading");
				progress.setMessage("Wait while loading...");
				progress.show();

				// "0" is sent when no album key is stored yet. After a successful upload, the key
				// from the response is saved, so later uploads use it.
				String albumKey = "0";
				if (!WZApplication.userInfo.getfacebookAlbumKey()
						.equalsIgnoreCase(""))
					albumKey = WZApplication.userInfo.getfacebookAlbumKey();

				String token = mediaPrefs.getString(
						"token", "");
				new putImageTask(getContext(), token,
						sharefile, albumKey, new putImageTask.onGetInfoListener2() {
					@Override
					public void onGetInfo(ShareImageInfo info) {
						progress.dismiss();
						if (info == null) {
							Toast.makeText(
									getContext(),
									"Failed to upload "
											,
									Toast.LENGTH_SHORT).show();
						} else {
							// On a "failure" result, the login dialog reopens so a new token can
							// replace the stored one.
							if (info.result
									.equalsIgnoreCase("failure")) {
								Toast.makeText(getContext(),
										"Fail " + info.message,
										Toast.LENGTH_SHORT).show();
								showLoginDialog();
							}
							if (info.result
									.equalsIgnoreCase("success")) {
								Toast.makeText(
										getContext(),
										"Success - Image uploaded to facebook ",
										Toast.LENGTH_SHORT).show();
								WZApplication.userInfo
										.setfacebookAlbumKey(info.facebookAlbumKey);
							}

						}
					}
				}).execute();

			}
		} else

		{
			// For logged-in users, the choice of app is also reported to the server before the
			// send.
			if (WZApplication.userInfo.isLogined()) {
				new putImageTaskWhatsup(getContext(), type
						.toString()).execute();

			}
			// Switches to the downloaded copy's path. The stream extra is a file Uri, and the
			// package is set so that only the chosen app receives the intent.
			sharefile = GlobalFunc.getDownloadFilePath(sharefile);
			Log.e("imagepath", sharefile + "   \n"
					+ Uri.fromFile(new File(sharefile)));
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setPackage(info.activityInfo.packageName);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(sharefile)));
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					WZApplication.userInfo.shareText);
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					WZApplication.userInfo.shareText);
			getContext().startActivity(intent);
		}

	}

	/**
	 * Returns the date as String according to given format.
	 * 
	 * @param milliSeconds
	 *            - time in milliseconds to format
	 * @param myDateFormat
	 *            - Custom date format string
	 * @return date in string format
	 */
	public static String getDate(long milliSeconds, String myDateFormat) {
		// create the date time format object
		SimpleDateFormat formatter = new SimpleDateFormat(myDateFormat);
		// create a calendar object
		Calendar calendar = Calendar.getInstance();
		// set the calendar time to given milliseconds time
		calendar.setTimeInMillis(milliSeconds);
		// return formatted date string
		return formatter.format(calendar.getTime());
	}

	/**
	 * The button is redrawn before the list changes, using the negated old state, so both end up
	 * agreeing. The activity then rebuilds its sharing layout from sharingImages.
	 */
	public void onClickShare() {
		// Toggle the image state
		boolean isSelected = WZApplication.userInfo.sharingImages
				.contains(photoPair);
		setupShareButton(!isSelected);

		if (isSelected) {
			WZApplication.userInfo.sharingImages.remove(photoPair);
		} else {
			WZApplication.userInfo.sharingImages.add(photoPair);
		}

		((UserGalleryActivity) getContext()).setupSharingLayout();
	}

	/* Save Value to Shared Pref. */
	public void storeStateOfString(SharedPreferences mPref, String settingTag,
			String desiredState) {

		// commit() writes synchronously, so the token can be read back right after this returns.
		SharedPreferences.Editor mEditor = mPref.edit();
		mEditor.putString(settingTag, desiredState);
		mEditor.commit();

	}

	public void storeStateOfLong(SharedPreferences mPref, String settingTag,
			long desiredState) {

		SharedPreferences.Editor mEditor = mPref.edit();
		mEditor.putLong(settingTag, desiredState);
		mEditor.commit();

	}

	/**
	 * Exposed to the login page as "Android" by showLoginDialog.
	 */
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		public void closeMyActivity() {

		}

	}

	/**
	 * The login page reports its result with a JavaScript alert whose message is JSON. On
	 * "success", accessToken is saved under "token" for ShareIntent. Either way, the spinner, the
	 * login dialog and the share chooser close.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// The message carries the access token, so only the url is logged
			Log.e("Tamsin", url);
			// If the JSON cannot be parsed, nothing is stored and the dialogs stay open, but the
			// alert is still confirmed.
			try {
				JSONObject object = new JSONObject(message);
				if (object.getString("result").equalsIgnoreCase("success")) {
					Toast.makeText(getContext(), "login successfully.", Toast.LENGTH_SHORT)
							.show();
					storeStateOfString(mediaPrefs, "token",
							object.getString("accessToken"));
				} else {
					Toast.makeText(getContext(), "please try again letter.", Toast.LENGTH_SHORT)
							.show();
				}
				progressBar.setVisibility(View.GONE);
				dialog.dismiss();
				alert.dismiss();

			}

			catch (JSONException e) {

				e.printStackTrace();
			}
			// Confirming lets the page's script continue, and returning true stops the WebView
			// from showing its own alert.
			result.confirm();
			return true;
		}
	}

	/**
	 * Keeps navigation inside the login WebView. One host is left to the WebView's default
	 * handling by returning false, and every other url is loaded into the same view explicitly.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if ("demo.mysamplecode.com".equals(Uri.parse(url).getHost())) {
				return false;
			}

			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("on finish");
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

	}

	/**
	 * Each row shows an app's label and icon from its ResolveInfo. Rows are inflated fresh on
	 * every getView call, without reusing convertView.
	 */
	public class ShareIntentListAdapter extends ArrayAdapter {
		private final Context context;
		Object[] items;

		public ShareIntentListAdapter(Context context, Object[] itemList1) {
			super(context, R.layout.social_share, itemList1);
			this.context = context;
			items = itemList1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.social_share, null, true);

			final TextView shareName = (TextView) rowView
					.findViewById(R.id.shareName);
			ImageView shareIcon = (ImageView) rowView
					.findViewById(R.id.shareImage);
			shareName.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo
					.loadLabel(context.getPackageManager()).toString());
			shareIcon
					.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo
							.loadIcon(context.getPackageManager()));

			// The row and its label both call ShareIntent with the label text, which ShareIntent
			// checks to choose the upload path.
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareIntent(shareName.getText(), (ResolveInfo) items[position]);
				}
			});

			shareName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareIntent(shareName.getText(),
							(ResolveInfo) items[position]);
				}
			});
			return rowView;
		}

	}

	/**
	 * Builds a new login dialog on each call and stores it, with its spinner, in fields that
	 * MyWebChromeClient dismisses and hides after login. JavaScript is enabled so the page can
	 * raise the result alert. The page is loaded from the login path on WZApplication.serverUrl.
	 */
	private void showLoginDialog() {
		dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.dialog_fb_login);
		web_fblogin = (WebView) dialog.findViewById(R.id.web_fblogin);
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
		web_fblogin.getSettings().setJavaScriptEnabled(true);
		web_fblogin.setWebViewClient(new MyWebViewClient());
		web_fblogin.setWebChromeClient(new MyWebChromeClient());
		web_fblogin.addJavascriptInterface(new JavaScriptInterface(getContext()), "Android");
		web_fblogin.loadUrl(WZApplication.serverUrl + "facebook/login");
		dialog.show();
	}

}
