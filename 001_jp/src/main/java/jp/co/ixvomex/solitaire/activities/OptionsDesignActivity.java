/*
 * Lets the player choose the design for the mode now active: a type of set, card face, card back
 * or background, then an item for that type. typeIndex selects the type, and refreshView reloads
 * items from GameUser and finds selectedIndex by matching the GameOptions value. Item taps, photo
 * grids, the photo import in onActivityResult and the delete tasks all write to GameOptions, then
 * go through onDesignChanged or refreshView so that the grids and the preview match again. The
 * three photo grids show local copies of the GameOptions lists, so each add or delete must change
 * both lists at the same index. Images are decoded through loadImage and stay in imageCache until
 * removeCachedImage drops them.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

/**
 * Design settings: card faces, card backs, backgrounds and sets, each for the mode (light or dark)
 * now active. The items are the presets and the gallery items of GameUser; card backs and
 * backgrounds can also be photos the user imports (the custom lists of GameOptions, file names in
 * the app's files). A long press deletes a gallery item or a photo; a flick on the preview moves
 * to the previous or next type.
 */
public class OptionsDesignActivity extends TabbarBaseActivity {
    /** Option key of each design type, as GameOptions.getOptionValue and the item type "t" name them. */
    static String[] optionKeys = { "set", "cf", "cb", "bg" };
    /** The type buttons, in the order of optionKeys. */
    static int[] typeButtonIds = { R.id.designTypeSet, R.id.designTypeCardFront, R.id.designTypeCardBack, R.id.designTypeBackground };

    /**
     * Request codes for the image picker; onActivityResult takes only the range 1 to 3, so any new
     * code must stay inside that contiguous range or the range check must change.
     */
    private static final int REQUEST_PICK_CARD_BACK = 1;
    private static final int REQUEST_PICK_BACKGROUND = 2;
    private static final int REQUEST_PICK_BACKGROUND_LANDSCAPE = 3;
    /** Imported card backs are trimmed to the card's 2:3 shape. */
    private static final int CARD_BACK_WIDTH = 240;
    private static final int CARD_BACK_HEIGHT = 360;
    /** Grid cells show images decoded down to about this size. */
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * Index into optionKeys and typeButtonIds; it starts at 0, so the screen opens on "set".
     */
    int typeIndex;
    /**
     * Copied from MyHelpers.FlickEventListner.direction by FlickNavigationTask and set back to 0
     * once the flick is handled.
     */
    int flickDirection;
    /**
     * The shared GameOptions instance, taken once in onCreate; every grid, listener and task reads
     * and writes design state through it.
     */
    GameOptions options;
    /** The items of the current type; the item grid shows them. */
    ArrayList<MyListItem> items = new ArrayList<MyListItem>();
    /** Index in items of the one in use, or -1. */
    int selectedIndex = -1;
    /** The imported card backs, in the order of GameOptions.cardBackList. */
    ArrayList<String> cardBackFiles;
    /** The imported backgrounds, portrait and landscape, in the order of the GameOptions lists. */
    ArrayList<String> backgroundFiles;
    /**
     * Copy of options.backgroundLightList, the list behind the landscape photo grid and the
     * landscape index getBackgroundListIndex.
     */
    ArrayList<String> backgroundLandscapeFiles;
    /**
     * Bitmaps keyed by the name passed to loadImage. Failed loads are not stored, so a missing
     * file is tried again on each call, and an entry leaves only through removeCachedImage.
     */
    private final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, which wire the grids to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_design);
        // Read from the launching intent, false when the extra is absent.
        fromPlay = getIntent().getBooleanExtra("fromPlay", false);
        options = GameOptions.getInstance();

        ((TextView) findViewById(R.id.headerTitle)).setText(R.string.options_design_title);
        // Only marks the apply button as selected; this method sets no click handler for it.
        findViewById(R.id.button_apply).setSelected(true);

        // The item grid is wired first; refreshView in onResume fills it, because items is still
        // empty here.
        prepareGrid((GridView) findViewById(R.id.itemList));

        // The lists are copies: the delete tasks remove an entry from GameOptions and from here.
        cardBackFiles = new ArrayList<String>(options.cardBackList);
        // Card back photos: the positions 0 to size-1 are imported files, and the extra last cell
        // opens the image picker.
        GridView cardBackGrid = (GridView) findViewById(R.id.optoinList);
        cardBackGrid.setAdapter(new MyphotoListArrayAdapter(cardBackFiles, R.id.optoinList));
        cardBackGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell past the last file is the "add photo" cell added by
                // MyphotoListArrayAdapter.getCount.
                if (position >= cardBackFiles.size()) {
                    pickImage(REQUEST_PICK_CARD_BACK);
                    return;
                }
                AppBean.playSoundEffect("se_ok_l");
                // A null name with an index puts photo number position in use; refreshPreview and
                // the adapter read this state back as getCardBack() == null plus
                // getCardBackIndex().
                options.saveCardBack(null, position, options.darkModeActive);
                onDesignChanged();
            }
        });
        cardBackGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false on the add cell lets the long press fall through without a
                // delete dialog.
                if (position >= cardBackFiles.size()) return false;
                confirmDeletePhoto(new DeleteOptionTask(OptionsDesignActivity.this, position));
                return true;
            }
        });

        // Portrait photos use backgroundList and landscape photos use backgroundLightList; each
        // grid gets its own BGClickListner so a tap changes only the index of its own orientation.
        backgroundFiles = new ArrayList<String>(options.backgroundList);
        backgroundLandscapeFiles = new ArrayList<String>(options.backgroundLightList);
        BGClickListner portrait = new BGClickListner(false, backgroundFiles, R.id.photoList);
        GridView photoGrid = (GridView) findViewById(R.id.photoList);
        photoGrid.setAdapter(new MyphotoListArrayAdapter(backgroundFiles, R.id.photoList));
        photoGrid.setOnItemClickListener(portrait);
        photoGrid.setOnItemLongClickListener(portrait);
        BGClickListner landscape = new BGClickListner(true, backgroundLandscapeFiles, R.id.photoListLandscape);
        GridView photoGridLandscape = (GridView) findViewById(R.id.photoListLandscape);
        photoGridLandscape.setAdapter(new MyphotoListArrayAdapter(backgroundLandscapeFiles, R.id.photoListLandscape));
        photoGridLandscape.setOnItemClickListener(landscape);
        photoGridLandscape.setOnItemLongClickListener(landscape);

        // A flick on the preview runs FlickNavigationTask, which moves typeIndex by one through
        // the type buttons.
        findViewById(R.id.designPreview).setOnTouchListener(new MyHelpers.FlickEventListner(new FlickNavigationTask(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation, icons, theme colours and the top background are applied before the grids
        // are refreshed.
        updateLayout(getResources().getConfiguration());
        // Items may have come from the gallery meanwhile.
        refreshView();
        // Ad start and the ready hook come from the base activities and run on every resume, after
        // the views are up to date.
        onStartAd();
        onAdReadyHook();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is handled here, so the activity stays alive and the copied photo lists and the
        // image cache are kept.
        updateLayout(newConfig);
        // A switch of dark mode changes which design is in use.
        refreshView();
    }

    private void updateLayout(Configuration config) {
        // Each helper is called with the new orientation; the order matches onResume so that both
        // paths give the same layout.
        applyOrientationSetting(config.orientation);
        MyBaseActivity.updateIconVisibility(this, config.orientation);
        SolitaireBaseActivity.applyColorTheme(this);
        SolitaireBaseActivity.setTopBackground(this, config.orientation, R.id.back);
    }

    public void onClickType(View v) {
        // Only a button whose id is in typeButtonIds and differs from the current type changes
        // typeIndex and plays the sound; refreshView runs in every case, even for the button
        // already selected.
        for (int i = 0; i < typeButtonIds.length; i++) {
            if (typeButtonIds[i] == v.getId() && typeIndex != i) {
                AppBean.playSoundEffect("se_ok_s");
                typeIndex = i;
            }
        }
        refreshView();
    }

    /** The item grid shows items; a tap uses the item, a long press deletes a gallery item. */
    void prepareGrid(GridView gridView) {
        // This is called again by DeleteListItemTask, which replaces the adapter and the listeners
        // on the same grid.
        gridView.setAdapter(new MyListArrayAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyListItem(position);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the current items list, which refreshView and
                // DeleteListItemTask keep in step with the adapter.
                MyListItem item = items.get(position);
                // Presets cannot be deleted.
                if (item.valueFor("ps") != null) return false;
                // An entry that comes from a set stands for the set: the set is what is deleted.
                String key = item.valueFor("setk");
                // pairedItem stays null when the item has no "setk"; the delete tasks then pass
                // that null to GameOptions as it is.
                MyListItem pairedItem = (key != null) ? GameUser.getInstance().findItemByKey(key) : null;
                // The task is run at once; it chooses for itself whether a confirm dialog comes
                // first.
                new ConfirmDeleteTask(OptionsDesignActivity.this, item, key, position, pairedItem).run();
                return true;
            }
        });
    }

    /** Reloads the items of the current type and shows the grids that belong to it. */
    void refreshView() {
        // refreshView is the single place that rebuilds the type buttons, items, selectedIndex,
        // grid visibility and preview from typeIndex and GameOptions.
        String type = optionKeys[typeIndex];
        for (int i = 0; i < typeButtonIds.length; i++) {
            findViewById(typeButtonIds[i]).setSelected(i == typeIndex);
        }
        // items is replaced with a new list each time, so selectedIndex must be searched again
        // below.
        items = GameUser.getInstance().getItemsByType(type);
        selectedIndex = -1;
        // The value for the mode now active; null leaves selectedIndex at -1 and no cell gets the
        // frame.
        String current = options.getOptionValue(type, options.darkModeActive);
        for (int i = 0; i < items.size() && current != null; i++) {
            MyListItem item = items.get(i);
            // Sets are matched by their key "k", every other type by the item's file name. For
            // example, if current is the file name of items[2], selectedIndex becomes 2 and cell 2
            // shows the frame.
            String name = "set".equals(type) ? item.valueFor("k") : GameUser.getItemFileName(item);
            if (current.equals(name)) {
                selectedIndex = i;
                break;
            }
        }
        ((BaseAdapter) ((GridView) findViewById(R.id.itemList)).getAdapter()).notifyDataSetChanged();
        // The card back photo grid shows only for "cb", and the portrait and landscape photo grids
        // (inside photoLayout) only for "bg".
        findViewById(R.id.optoinList).setVisibility("cb".equals(type) ? View.VISIBLE : View.GONE);
        findViewById(R.id.photoLayout).setVisibility("bg".equals(type) ? View.VISIBLE : View.GONE);
        ((BaseAdapter) ((GridView) findViewById(R.id.optoinList)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((GridView) findViewById(R.id.photoList)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((GridView) findViewById(R.id.photoListLandscape)).getAdapter()).notifyDataSetChanged();
        // The preview follows the state in GameOptions, so it also changes when another type's
        // item was applied.
        refreshPreview();
    }

    /** The preview shows the background and card back in use. */
    void refreshPreview() {
        // The preview background is chosen in this order: a named background from the assets or
        // files, else the portrait photo by index, else the landscape photo by index.
        ImageView background = (ImageView) findViewById(R.id.previewBackground);
        String bg = options.getBackground();
        Bitmap image = null;
        // A null background name means a photo is in use; an index out of range in both lists
        // leaves the image null and only the colour shows.
        if (bg == null) {
            int index = options.getBackgroundListIndexFor();
            int landscapeIndex = options.getBackgroundListIndex();
            if (index >= 0 && index < options.backgroundList.size()) {
                image = loadImage(options.backgroundList.get(index));
            } else if (landscapeIndex >= 0 && landscapeIndex < options.backgroundLightList.size()) {
                image = loadImage(options.backgroundLightList.get(landscapeIndex));
            }
        } else if (!bg.startsWith("ps_")) {
            image = loadImage(bg);
        }
        background.setImageBitmap(image);
        // Only the part before the first comma of the colour value is used, prefixed with '#';
        // Color.parseColor throws if that part is not a valid colour.
        background.setBackgroundColor(Color.parseColor("#" + options.getBackgroundColor().split(",")[0]));

        ImageView cardBack = (ImageView) findViewById(R.id.previewCardBack);
        // The card back follows the same rules: null means a photo by index, "ps_" means the asset
        // image for its theme id, and any other value is loaded by name.
        String cb = options.getCardBack();
        image = null;
        if (cb == null) {
            int index = options.getCardBackIndex();
            if (index >= 0 && index < options.cardBackList.size()) {
                image = loadImage(options.cardBackList.get(index));
            }
        } else if (cb.startsWith("ps_")) {
            image = loadImage(options.getImageDir() + "/card_back_" + GameOptions.getThemeId(cb) + ".png");
        } else {
            image = loadImage(cb);
        }
        cardBack.setImageBitmap(image);
    }

    /** Drops a deleted file's image from the cache. */
    void removeCachedImage(String name) {
        // The deleted file can no longer be read, so the bitmap is dropped to keep it from being
        // shown or held any longer.
        imageCache.remove(name);
    }

    final void applyListItem(int position) {
        // Applying an item writes only the value for the mode now active; the other mode keeps its
        // own choice.
        AppBean.playSoundEffect("se_ok_l");
        MyListItem item = items.get(position);
        boolean darkMode = options.darkModeActive;
        switch (optionKeys[typeIndex]) {
            case "set":
                // A set goes to GameOptions as the whole item, not as a file name.
                options.applySet(item);
                break;
            case "cf":
                options.setCardFront(GameUser.getItemFileName(item), darkMode);
                break;
            case "cb":
                // A file name with index -1 marks a named card back; a photo is chosen instead by
                // a null name and an index.
                options.saveCardBack(GameUser.getItemFileName(item), -1, darkMode);
                break;
            default:
                // A background also carries the item's colour "co"; -1, -1 clears both photo
                // indexes the same way.
                options.saveBackground(GameUser.getItemFileName(item), item.valueFor("co"), -1, -1, darkMode);
                break;
        }
        onDesignChanged();
    }

    /** The play screen redraws on its return. */
    final void onDesignChanged() {
        // Both flags are set before refreshView; the play screen reads them on its return to
        // redraw.
        TabbarBaseActivity.isFromPlay = true;
        options.miscFlag = true;
        refreshView();
    }

    final void confirmDeletePhoto(Runnable task) {
        AppBean.playSoundEffect("se_ok_s");
        // The task runs only if the user confirms; cancelling leaves the files and the lists as
        // they are.
        MyHelpers.showConfirmDialog(getString(R.string.option_design_delete_title), getString(R.string.option_design_delete_photo), task);
    }

    final void pickImage(int requestCode) {
        AppBean.playSoundEffect("se_ok_s");
        // ACTION_OPEN_DOCUMENT returns a content URI, which onActivityResult reads through the
        // content resolver.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * An imported photo is trimmed (a card back to the card shape, a background to the screen in
     * its orientation), saved in the app's files, added to its list and put in use.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        if (requestCode < REQUEST_PICK_CARD_BACK || requestCode > REQUEST_PICK_BACKGROUND_LANDSCAPE) return;

        // The picked image is first copied to a fixed temporary file, because the trimming helpers
        // read from a path; the file is deleted below whether the copy worked or not.
        String tmpPath = getFilesDir().getAbsolutePath() + "/design_pick.tmp";
        boolean copied = false;
        try {
            // A SecurityException from a URI that can no longer be read is caught with
            // IOException; copied then stays false, bitmap stays null and the import error is
            // shown.
            InputStream stream = getContentResolver().openInputStream(data.getData());
            copied = MyHelpers.saveStreamToFile(stream, tmpPath);
            stream.close();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        String prefix;
        if (requestCode == REQUEST_PICK_CARD_BACK) {
            // The prefix tells the kind of photo: "mpcb_" for card backs, "mpbg_" for portrait and
            // "mpbgl_" for landscape backgrounds; the file name also gets the current milliseconds
            // and ".png".
            prefix = "mpcb_";
            // Card backs are cut to 240 by 360 around the centre; backgrounds are trimmed to the
            // screen in the chosen orientation.
            if (copied) bitmap = MyHelpers.createTrimmedBitmap(CARD_BACK_WIDTH, CARD_BACK_HEIGHT, tmpPath, MyHelpers.ImageTrimPosition.CENTER);
        } else {
            boolean landscape = (requestCode == REQUEST_PICK_BACKGROUND_LANDSCAPE);
            prefix = landscape ? "mpbgl_" : "mpbg_";
            if (copied) bitmap = MyHelpers.loadTrimmedBitmap(tmpPath, landscape, MyHelpers.ImageTrimPosition.CENTER);
        }
        new File(tmpPath).delete();
        String name = prefix + System.currentTimeMillis() + ".png";
        // On a decode or save failure the lists are left alone, so no entry ever points to a file
        // that does not exist.
        if (bitmap == null || !MyHelpers.saveBitmap(bitmap, name)) {
            MyHelpers.showAlert(null, getString(R.string.option_design_import_error));
            return;
        }
        // The full-size bitmap is no longer needed once saved; the grids read the file again at
        // thumbnail size through loadImage.
        bitmap.recycle();

        boolean darkMode = options.darkModeActive;
        if (requestCode == REQUEST_PICK_CARD_BACK) {
            // The GameOptions list is stored first and the local copy is changed next, so both
            // keep the same order and the index size-1 names the new photo in each.
            options.cardBackList.add(name);
            options.saveCardBackList();
            cardBackFiles.add(name);
            options.saveCardBack(null, options.cardBackList.size() - 1, darkMode);
        } else if (requestCode == REQUEST_PICK_BACKGROUND) {
            options.backgroundList.add(name);
            options.saveBackgroundList();
            backgroundFiles.add(name);
            // The new portrait photo comes into use while the landscape index and the colour are
            // kept; the branch below does the reverse.
            options.setBackground(null, options.getBackgroundColor(), options.backgroundList.size() - 1, options.getBackgroundListIndex());
        } else {
            options.backgroundLightList.add(name);
            options.saveBackgroundLightList();
            backgroundLandscapeFiles.add(name);
            options.setBackground(null, options.getBackgroundColor(), options.getBackgroundListIndexFor(), options.backgroundLightList.size() - 1);
        }
        // The new photo's cell and the preview show after this refresh.
        onDesignChanged();
    }

    /**
     * An image by name: "images/..." from the assets, anything else from the app's files. Decoded
     * down to thumbnail size and cached; null when it cannot be read.
     */
    final Bitmap loadImage(String name) {
        // A cached name is returned as it is, so a file saved again under the same name would keep
        // its old bitmap until removeCachedImage.
        if (imageCache.containsKey(name)) return imageCache.get(name);
        Bitmap bitmap = null;
        BitmapFactory.Options decode = new BitmapFactory.Options();
        try {
            // Asset images are decoded at full size; only files from the app's files are scaled
            // down.
            if (name.startsWith("images/")) {
                InputStream stream = getAssets().open(name);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } else {
                String path = getFilesDir().getAbsolutePath() + "/" + name;
                // The first decode reads only the size, so the sample size can be chosen before
                // any pixels are loaded.
                decode.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, decode);
                decode.inSampleSize = 1;
                // The sample size doubles while halving once more still leaves at least 256. For a
                // 2000 by 1500 file: 2000/2 = 1000 gives 2, 2000/4 = 500 gives 4, 2000/8 = 250
                // stops, so it decodes at 500 by 375.
                while (Math.max(decode.outWidth, decode.outHeight) / (decode.inSampleSize * 2) >= THUMBNAIL_SIZE) {
                    decode.inSampleSize *= 2;
                }
                decode.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, decode);
            }
        } catch (IOException e) {
            bitmap = null;
        }
        // Only images that loaded are cached.
        if (bitmap != null) imageCache.put(name, bitmap);
        return bitmap;
    }

    /** One grid cell: an image with a frame when it is the one in use. */
    final View bindCell(View convertView, ViewGroup parent, Bitmap image, int placeholder, boolean selected) {
        // Recycled cells are reused, so every field that varies is set again below: the
        // background, the image and the frame.
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(this).inflate(R.layout.option_design_item, parent, false);
        }
        ImageView imageView = (ImageView) cell.findViewById(R.id.design_item_image);
        // The background is cleared because a reused cell may still carry an item colour set by
        // MyListArrayAdapter.
        imageView.setBackgroundColor(Color.TRANSPARENT);
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            imageView.setImageResource(placeholder);
        }
        cell.findViewById(R.id.design_item_selected).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return cell;
    }

    /** The items of the current type. */
    class MyListArrayAdapter extends BaseAdapter {
        /**
         * The adapter reads the activity's items field on each call, so replacing items in
         * refreshView needs only notifyDataSetChanged.
         */
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MyListItem item = items.get(position);
            Bitmap image;
            // Items with "ps" are presets, whose images come from the assets by theme id; other
            // items use the thumbnail file "<k>_th.png" in the app's files.
            if (item.valueFor("ps") != null) {
                // Preset card backs and backgrounds are the asset images; other presets show their
                // color or a plain cell.
                image = "cb".equals(item.valueFor("t"))
                        ? loadImage(options.getImageDir() + "/card_back_" + GameOptions.getThemeId(item.valueFor("k")) + ".png")
                        : "bg".equals(item.valueFor("t"))
                        ? loadImage(options.getImageDir() + "/pre_bg_" + GameOptions.getThemeId(item.valueFor("k")) + ".jpg")
                        : null;
            } else {
                image = loadImage(item.valueFor("k") + "_th.png");
            }
            View cell = bindCell(convertView, parent, image, R.drawable.design_item, position == selectedIndex);
            String color = item.valueFor("co");
            // With no image, an item colour fills the cell, using only its first comma-separated
            // part.
            if (image == null && color != null) {
                cell.findViewById(R.id.design_item_image).setBackgroundColor(Color.parseColor("#" + color.split(",")[0]));
            }
            return cell;
        }
    }

    /** Imported photos, and a last cell that imports another one. */
    class MyphotoListArrayAdapter extends BaseAdapter {
        final ArrayList<String> files;
        final int gridViewId;

        MyphotoListArrayAdapter(ArrayList<String> files, int gridViewId) {
            this.files = files;
            this.gridViewId = gridViewId;
        }

        public int getCount() {
            // One more cell than there are files: the last one is the import cell.
            return files.size() + 1;
        }

        public Object getItem(int position) {
            return position < files.size() ? files.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= files.size()) {
                return bindCell(convertView, parent, null, R.drawable.design_add_photo, false);
            }
            // A photo is framed only while photos are in use (the name is null); for a named
            // design inUse is -1, so no photo gets the frame.
            int inUse;
            if (gridViewId == R.id.optoinList) {
                inUse = options.getCardBack() == null ? options.getCardBackIndex() : -1;
            } else if (gridViewId == R.id.photoList) {
                inUse = options.getBackground() == null ? options.getBackgroundListIndexFor() : -1;
            } else {
                inUse = options.getBackground() == null ? options.getBackgroundListIndex() : -1;
            }
            return bindCell(convertView, parent, loadImage(files.get(position)), R.drawable.design_item, position == inUse);
        }
    }

    /** Taps on a background photo grid; type is true for the landscape list. */
    class BGClickListner implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        final boolean type;
        final ArrayList<String> photos;
        final int gridViewId;

        BGClickListner(boolean type, ArrayList<String> photos, int gridViewId) {
            this.type = type;
            this.photos = photos;
            this.gridViewId = gridViewId;
        }

        /**
         * A tap on a photo keeps the colour and the other orientation's index and changes only
         * this grid's index; the last cell opens the picker for this grid's orientation.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= photos.size()) {
                pickImage(type ? REQUEST_PICK_BACKGROUND_LANDSCAPE : REQUEST_PICK_BACKGROUND);
                return;
            }
            AppBean.playSoundEffect("se_ok_l");
            if (type) {
                options.setBackground(null, options.getBackgroundColor(), options.getBackgroundListIndexFor(), position);
            } else {
                options.setBackground(null, options.getBackgroundColor(), position, options.getBackgroundListIndex());
            }
            onDesignChanged();
        }

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= photos.size()) return false;
            // The task receives this listener so that it can pass type, the orientation, to
            // GameOptions when it removes the entry.
            confirmDeletePhoto(new DeleteBackgroundTask(this, photos, position, OptionsDesignActivity.this, gridViewId));
            return true;
        }
    }

    // 反対モードで使用中のアイテムなら確認してから削除する
    public final class ConfirmDeleteTask implements Runnable {
        /**
         * Holds everything the delete needs from the moment of the long press, since it may run
         * later from the dialog.
         */
        public final OptionsDesignActivity activity;
        public final MyListItem listItem;
        public final String key;
        public final int position;
        public final MyListItem pairedItem;

        public ConfirmDeleteTask(OptionsDesignActivity activity, MyListItem listItem, String key, int position, MyListItem pairedItem) {
            this.activity = activity;
            this.listItem = listItem;
            this.key = key;
            this.position = position;
            this.pairedItem = pairedItem;
        }

        @Override
        public final void run() {
            OptionsDesignActivity activity = this.activity;
            MyListItem listItem = this.listItem;
            String key = this.key;
            int position = this.position;
            MyListItem pairedItem = this.pairedItem;
            String subName = OptionsDesignActivity.optionKeys[activity.typeIndex];
            GameOptions gameOptions = activity.options;
            // The check is against the opposite mode: the value of this type in it, and whether
            // the item or its set is applied there.
            String optionName = gameOptions.getOptionValue(subName, !gameOptions.darkModeActive);
            String curName = GameUser.getItemFileName(listItem);
            DeleteListItemTask task = new DeleteListItemTask(key, listItem, activity, position, pairedItem);

            // If any of these is true, the delete waits for the dialog, whose message depends on
            // the mode now active; otherwise it runs at once with no dialog.
            if (curName.equals(optionName) || GameOptions.getInstance().isItemApplied(listItem, !GameOptions.getInstance().darkModeActive) || GameOptions.getInstance().isItemApplied(pairedItem, !GameOptions.getInstance().darkModeActive)) {
                Runnable runnable = task;
                MyHelpers.showConfirmDialog(activity.getString(R.string.option_design_delete_title), activity.getString(activity.options.darkModeActive ? R.string.option_design_delete_message_dark : R.string.option_design_delete_message), runnable::run);
            } else {
                task.run();
            }

        }
    }

    // アイテムを削除し、昼夜両モードの設定と一覧を更新する
    public final class DeleteListItemTask implements Runnable {
        /**
         * position is the index in activity.items at the time of the long press.
         */
        public final String key;
        public final MyListItem item;
        public final OptionsDesignActivity activity;
        public final int position;
        public final MyListItem pairedItem;

        public DeleteListItemTask(String key, MyListItem item, OptionsDesignActivity activity, int position, MyListItem pairedItem) {
            this.key = key;
            this.item = item;
            this.activity = activity;
            this.position = position;
            this.pairedItem = pairedItem;
        }

        @Override
        public final void run() {
            String key = this.key;
            MyListItem item = this.item;
            OptionsDesignActivity activity = this.activity;
            int position = this.position;
            MyListItem pairedItem = this.pairedItem;
            // A plain item is deleted by its own key "k"; an item from a set uses the set's key.
            if (key == null) {
                key = item.valueFor("k");
            }

            // The key is handed to GameUser through markItemAsRead; no other GameUser call is made
            // here.
            GameUser.getInstance().markItemAsRead(key);
            // selectedIndex moves down with the list. For example, if entry 2 is removed while 5
            // is selected, the frame stays on the same item, now at index 4.
            activity.items.remove(position);
            if (activity.selectedIndex > position) {
                activity.selectedIndex = activity.selectedIndex - 1;
            }

            // applyItem is called for the item and for its paired set entry, first for the
            // opposite mode and then for the mode now active; pairedItem may be null.
            GameOptions.getInstance().applyItem(item, !GameOptions.getInstance().darkModeActive);
            GameOptions.getInstance().applyItem(pairedItem, !GameOptions.getInstance().darkModeActive);
            GameOptions.getInstance().applyItem(item, GameOptions.getInstance().darkModeActive);
            GameOptions.getInstance().applyItem(pairedItem, GameOptions.getInstance().darkModeActive);

            // miscFlag is set here without onDesignChanged, so isFromPlay is left as it was.
            activity.options.miscFlag = true;
            GridView gridView = (GridView) activity.findViewById(R.id.itemList);
            // The adapter and listeners are attached again, then refreshView reloads items from
            // GameUser, replacing the list edited above.
            activity.prepareGrid(gridView);

            ((OptionsDesignActivity.MyListArrayAdapter) gridView.getAdapter()).notifyDataSetChanged();
            activity.refreshView();
        }
    }

    // カード裏の写真を削除して一覧を更新する
    public final class DeleteOptionTask implements Runnable {
        public final OptionsDesignActivity activity;
        public final int position;

        public DeleteOptionTask(OptionsDesignActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public final void run() {
            OptionsDesignActivity activity = this.activity;
            int position = this.position;
            // The name is read before any list changes, since the same position indexes both
            // cardBackFiles and cardBackList.
            String sPath = activity.cardBackFiles.get(position);
            activity.deleteFile(sPath);
            activity.removeCachedImage(sPath);
            // GameOptions drops its entry at the same position, then the local copy does too,
            // keeping the two lists in step.
            GameOptions.getInstance().removeCardBack(position);
            activity.cardBackFiles.remove(position);
            ((OptionsDesignActivity.MyphotoListArrayAdapter) ((GridView) activity.findViewById(R.id.optoinList)).getAdapter()).notifyDataSetChanged();
        }
    }

    // 写真背景を削除して一覧を更新する
    public final class DeleteBackgroundTask implements Runnable {
        public final OptionsDesignActivity.BGClickListner listener;
        public final ArrayList photos;
        public final int position;
        public final OptionsDesignActivity activity;
        public final int gridViewId;

        public DeleteBackgroundTask(OptionsDesignActivity.BGClickListner listener, ArrayList photos, int position, OptionsDesignActivity activity, int gridViewId) {
            this.listener = listener;
            this.photos = photos;
            this.position = position;
            this.activity = activity;
            this.gridViewId = gridViewId;
        }

        @Override
        public final void run() {
            OptionsDesignActivity.BGClickListner listener = this.listener;
            ArrayList photos = this.photos;
            int position = this.position;
            OptionsDesignActivity activity = this.activity;
            int gridViewId = this.gridViewId;

            // photos is the same list the grid's adapter shows (portrait or landscape), so
            // removing from it and notifying updates that grid.
            String sPath = (String) photos.get(position);
            activity.deleteFile(sPath);
            activity.removeCachedImage(sPath);

            // type is true for the landscape list, as in BGClickListner.
            GameOptions.getInstance().removeBackgroundAt(listener.type, position);

            photos.remove(position);
            ((OptionsDesignActivity.MyphotoListArrayAdapter) ((GridView) activity.findViewById(gridViewId)).getAdapter()).notifyDataSetChanged();
            // The preview is refreshed because the deleted photo may have been the one it showed.
            activity.refreshPreview();
        }
    }

    // フリック方向に応じて前後の種類へ切り替える
    public final class FlickNavigationTask implements Runnable {
        public final OptionsDesignActivity activity;

        public FlickNavigationTask(OptionsDesignActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            OptionsDesignActivity activity = this.activity;

            // The direction is read from a static field of the listener, which the listener sets
            // before it runs this task.
            int flickDirection = MyHelpers.FlickEventListner.direction;
            activity.flickDirection = flickDirection;
            // Direction 1 moves to the previous type, any other value to the next. For example,
            // with typeIndex 1 a flick of 1 goes to "set", and with typeIndex 3 any other value
            // changes nothing.
            if (activity.flickDirection == 1) {
                if (activity.typeIndex > 0) {
                    int index = activity.typeIndex;
                    // The switch goes through onClickType with the neighbouring button, so the
                    // sound, typeIndex and refreshView all follow the same path as a tap.
                    View currentView = activity.findViewById(OptionsDesignActivity.typeButtonIds[index - 1]);
                    activity.onClickType(currentView);
                }

                activity.flickDirection = 0;
            } else {
                int index = activity.typeIndex;
                int[] typeViewIds = OptionsDesignActivity.typeButtonIds;
                if (index < typeViewIds.length - 1) {
                    View currentView = activity.findViewById(typeViewIds[index + 1]);
                    activity.onClickType(currentView);
                }

                activity.flickDirection = 0;
            }
        }
    }
}
