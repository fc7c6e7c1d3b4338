/*
 * Two Robolectric tests of the design options screen. The first switches to the card-back tab and
 * clicks a grid cell whose file name differs from the current back. It then checks that
 * GameOptions returns that name for the active mode, both at once and after reset(). The second
 * switches to the background tab and checks that each preset cell's bitmap matches the asset built
 * from that item's theme id.
 */
package jp.co.ixvomex.solitaire.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyListItem;

/** A card back chosen on the design screen is stored, and GameOptions reads it back; the preset backgrounds' cells. */
@RunWith(RobolectricTestRunner.class)
public class OptionsDesignActivityTest {

    @Test
    public void chosenCardBackIsStoredAndReadBack() {
        // TabbarBaseActivity.isFromPlay is static and outlives a test, so it is cleared here; the
        // assertTrue further down then shows that the cell click set it.
        TabbarBaseActivity.isFromPlay = false;
        OptionsDesignActivity design = Robolectric.buildActivity(OptionsDesignActivity.class).setup().get();
        // getCardBackFor takes the dark-mode flag, so the flag is read once and every later lookup
        // passes the same value.
        boolean dark = GameOptions.getInstance().darkModeActive;
        String before = GameOptions.getInstance().getCardBackFor(dark);

        design.findViewById(R.id.designTypeCardBack).performClick();
        // The tab click moves typeIndex; its optionKeys entry must be "cb" for the grid to list
        // the card backs this test picks from.
        assertEquals("cb", OptionsDesignActivity.optionKeys[design.typeIndex]);

        // Any card back other than the one in use.
        int position = 0;
        while (GameUser.getItemFileName(design.items.get(position)).equals(before)) position++;
        // The loop above needs at least one item with another file name; if every item matched, it
        // would step past the end of items and get would throw.
        String chosen = GameUser.getItemFileName(design.items.get(position));
        GridView grid = design.findViewById(R.id.itemList);
        // The grid's click handler is driven directly, with no child view and the position reused
        // as the row id.
        grid.performItemClick(null, position, position);

        assertNotEquals(before, chosen);
        assertEquals(chosen, GameOptions.getInstance().getCardBackFor(dark));
        assertEquals(position, design.selectedIndex);
        assertTrue(TabbarBaseActivity.isFromPlay);
        assertTrue(GameOptions.getInstance().miscFlag);
        // A fresh GameOptions (as on the next start) reads the stored choice.
        GameOptions.getInstance().reset();
        assertEquals(chosen, GameOptions.getInstance().getCardBackFor(dark));
    }

    /**
     * NATIVE graphics mode makes Robolectric decode real pixel data, so getPixel on both bitmaps
     * returns actual colours to compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachPresetBackgroundCellShowsItsOwnImage() throws Exception {
        OptionsDesignActivity design = Robolectric.buildActivity(OptionsDesignActivity.class).setup().get();
        design.findViewById(R.id.designTypeBackground).performClick();
        GridView grid = design.findViewById(R.id.itemList);
        int presets = 0;
        for (int i = 0; i < design.items.size(); i++) {
            MyListItem item = design.items.get(i);
            // Only items carrying a "ps" value are counted as presets, and the count must reach
            // exactly 2.
            if (item.valueFor("ps") == null) continue;
            // A null convertView makes the adapter build a fresh cell for each position rather
            // than reuse one.
            ImageView image = grid.getAdapter().getView(i, null, grid).findViewById(R.id.design_item_image);
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            Bitmap own = BitmapFactory.decodeStream(design.getAssets().open("images/pre_bg_" + GameOptions.getThemeId(item.valueFor("k")) + ".jpg"));
            // The top-left pixel of the cell's bitmap must equal that of the asset named
            // pre_bg_<theme id>.jpg for this item's "k".
            assertEquals(own.getPixel(0, 0), shown.getPixel(0, 0));
            presets++;
        }
        assertEquals(2, presets);
    }
}
