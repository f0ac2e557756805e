/*
 * Parses the "user" object of the login answer into the client's gallery, products, favourites,
 * quick album and flags, and answers the questions screens ask about them. Every key is required
 * except proofingProduct; a missing one makes the constructor throw JSONException, which LoginTask
 * reports as a failed login. Photos are named by (folder, file) index pairs into images, and by
 * file paths below baseUrl. The fields are public and the derived checks read them on every call,
 * so the checks follow any change made to them.
 */
package com.solrovia.nsaba.entity;

import com.solrovia.nsaba.utils.Pair;
import com.solrovia.nsaba.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The logged-in client: the gallery, the products and what is selected, from the login answer. */
public class UserInfo {
    public String GUID;
    /** Every photo's address starts with this. */
    public String baseUrl;
    public List<FolderInfo> images;
    public List<ProductInfo> products = new ArrayList<ProductInfo>();
    /**
     * null when the answer has no proofingProduct; isProofing tells which, and ProofingProduct()
     * returns the value as it is.
     */
    private ProductInfo proofingProduct;
    public List<Pair<Integer, Integer>> favouriteImages;
    /** The photos marked for sharing; kept on this device only. */
    public List<Pair<Integer, Integer>> sharingImages = new ArrayList<Pair<Integer, Integer>>();
    /** Paths below baseUrl. */
    public List<String> filesInQuickAlbum;
    /**
     * The server's count, kept apart from the size of filesInQuickAlbum.
     */
    public int numberOfImagesQuickAlbum;
    public boolean quickAlbumEnable;
    public int quickAlbumButtonMin;
    public int quickAlbumButtonMax;
    public int showImageName;
    public int showStore;
    public boolean disableShare;
    public boolean disableShowStoreProofing;
    public boolean disableShareOnProofing;
    public int remindImageCount;
    public String shareText;
    private boolean guest;
    private boolean limited;
    private boolean finishedSelection;
    /** The selection mode: "moodboard", "quickAlbum", "normal" or "none". */
    private String feature;
    /** Names of the folders whose photos can't be shared. */
    private List<String> hiddenFolders;
    private String facebookAlbumKey;

    public UserInfo(JSONObject o) throws JSONException {
        GUID = o.getString("GUID");
        baseUrl = o.getString("baseUrl");
        images = FolderInfo.list(o.getJSONArray("images"));
        // Products keep the server's order, and isAbleToFinishSelection uses the first one marked
        // main.
        JSONArray productList = o.getJSONArray("products");
        for (int i = 0; i < productList.length(); i++) {
            products.add(new ProductInfo(productList.getJSONObject(i)));
        }
        // has is checked so that this one key may be missing; a value that is present but not an
        // object still throws.
        if (o.has("proofingProduct")) {
            proofingProduct = new ProductInfo(o.getJSONObject("proofingProduct"));
        }
        favouriteImages = Utils.toPairs(o.getJSONArray("favouriteImages"));
        filesInQuickAlbum = Utils.toStrings(o.getJSONArray("filesInQuickAlbum"));
        numberOfImagesQuickAlbum = o.getInt("numberOfImagesQuickAlbum");
        quickAlbumEnable = o.getBoolean("quickAlbumEnable");
        quickAlbumButtonMin = o.getInt("quickAlbumButtonMin");
        quickAlbumButtonMax = o.getInt("quickAlbumButtonMax");
        showImageName = o.getInt("showImageName");
        showStore = o.getInt("showStore");
        disableShare = o.getBoolean("disableShare");
        disableShowStoreProofing = o.getBoolean("disableShowStoreProofing");
        disableShareOnProofing = o.getBoolean("disableShareOnProofing");
        remindImageCount = o.getInt("remindImageCount");
        shareText = o.getString("shareText");
        guest = o.getBoolean("guest");
        limited = o.getBoolean("limited");
        finishedSelection = o.getBoolean("finishedSelection");
        feature = o.getString("feature");
        hiddenFolders = Utils.toStrings(o.getJSONArray("hiddenFolders"));
        facebookAlbumKey = o.getString("facebookAlbumKey");
    }

    /** Derived: the server gave this client an id. */
    public boolean isLogined() {
        // An empty GUID counts as not logged in even when the answer parsed, and
        // UserGalleryActivity then sends the client back to the start screen.
        return GUID != null && GUID.length() > 0;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isLimited() {
        return limited;
    }

    public boolean hasFinishedSelection() {
        return finishedSelection;
    }

    public ProductInfo ProofingProduct() {
        return proofingProduct;
    }

    /** Derived: the client has a proofing product. */
    public boolean isProofing() {
        return proofingProduct != null;
    }

    public boolean isFeatureMoodBoardEnable() {
        return "moodboard".equals(feature);
    }

    public boolean isFeatureQuickAlbumEnable() {
        return "quickAlbum".equals(feature);
    }

    public boolean isFeatureNormalSelectionEnable() {
        return "normal".equals(feature);
    }

    /** Derived: the main product holds as many photos as its limit. */
    public boolean isAbleToFinishSelection() {
        for (ProductInfo product : products) {
            if (product.isMainProduct) {
                // Only the first main product is checked. Limit 40 with 40 photos gives true and
                // 39 photos gives false; a limit of 0 always gives true.
                return product.images.size() >= product.limit;
            }
        }
        // With no main product, the selection can never be finished.
        return false;
    }

    /** Derived: the album is designed from the main product, once its selection can be finished. */
    public boolean isAbleToGoToDesignAlbumScreen() {
        return isAbleToFinishSelection();
    }

    public boolean isHideFolderItem(String title) {
        // An exact, case-sensitive match against the folder names from the answer.
        return hiddenFolders.contains(title);
    }

    /** Derived: the photos of a folder (its decoded address) can be shared unless it is hidden. */
    public boolean isShowImage(String folderUrl) {
        // The folder name is the text after the last '/', so "a/b/Wedding" checks "Wedding"; with
        // no '/' the whole text is the name.
        return !isHideFolderItem(folderUrl.substring(folderUrl.lastIndexOf('/') + 1));
    }

    public String getfacebookAlbumKey() {
        return facebookAlbumKey;
    }

    public void setfacebookAlbumKey(String key) {
        facebookAlbumKey = key;
    }
}
