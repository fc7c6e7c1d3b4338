/*
 * Shows the score, the elapsed time or a clock in Android views of the current activity rather
 * than on the canvas, since draw paints nothing. updateLayout finds the frame and its text view by
 * id. setElapsedTime and setScore build displayText, and savePrevPosition and refreshMode copy
 * text into the view according to the GameOptions info mode. setPosition moves the frame by layout
 * margins in a posted task. viewMode and topOffset are static and shared by every instance.
 */
package jp.co.ixvomex.solitaire.cardgame;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class Score
  extends UIObject
{
  /**
   * Only viewMode 0 lets setPosition move the frame; viewMode 3 swaps which frame updateLayout
   * uses.
   */
  public static int viewMode = 0;
  FrameLayout container;
  TextView scoreText;
  private String timeText;
  private String scoreLabel;
  protected String displayText = "";
  private int elapsedSeconds;
  /**
   * -1 means no score has been set.
   */
  private int score = -1;
  private int bonus = 0;
  public int displayMode = 0;
  public int textSize = 24;
  public static int topOffset;
  
  public final void attach(UIBaseView view)
  {
    this.view = view;
    updateLayout();
    if ((this.container != null) && (this.scoreText != null))
    {
      this.scoreText.setText("");
      // 8 is View.GONE; the frame stays hidden until savePrevPosition has non-empty text to show.
      this.container.setVisibility(8);
    }
  }
  
  final void updateLayout()
  {
    int i;
    int j;
    // Outside viewMode 3 the R.id.score frame is the container, and the frame looked up with id 0
    // is the one hidden. In viewMode 3 the two ids swap.
    if (viewMode != 3)
    {
      i = R.id.score;
      j = 0;
    }
    else
    {
      i = 0;
      j = R.id.score;
    }
    FrameLayout otherField = null;
    if ((this.view != null) && (MyHelpers.currentActivity != null))
    {
      otherField = (FrameLayout)MyHelpers.currentActivity.findViewById(j);
      this.container = ((FrameLayout)MyHelpers.currentActivity.findViewById(i));
      if (this.container != null)
      {
        if (otherField != null) {
          otherField.setVisibility(8);
        }
        this.container.setVisibility(0);
        FrameLayout containerLayout = this.container;
        this.scoreText = ((TextView)containerLayout.findViewById(R.id.score_text));
        if (this.container != null)
        {
          this.container.setBackgroundColor(Constant.scoreBackgroundColor);
          // 4 is View.INVISIBLE, which keeps the frame's space while it is blank. Width and height
          // are read from the frame, so they are 0 until it has been laid out.
          this.container.setVisibility(4);
          this.width = this.container.getWidth();
          this.height = this.container.getHeight();
          if (i == 0) {
            this.height = otherField.getHeight();
          }
        }
        if (this.scoreText != null) {
          this.scoreText.setTextColor(Constant.scoreTextColor);
        }
        if (this.hidden) {
          this.container.setVisibility(8);
        }
      }
    }
  }
  
  public final void setElapsedTime(int seconds)
  {
    this.elapsedSeconds = seconds;
    // Zero clears both texts. Modes 1 and 2 clear only displayText, so updateText then uses its
    // dollar or plain score format.
    if (seconds == 0)
    {
      this.timeText = null;
      this.displayText = null;
    }
    else if (this.displayMode == 2)
    {
      this.displayText = null;
    }
    else if (this.displayMode == 1)
    {
      this.displayText = null;
    }
    else
    {
      // Hours are not wrapped at 24. 3725 seconds gives 1 hour, (3725 - 3600) / 60 = 2 minutes and
      // 5 seconds, shown as 01:02:05.
      int i = seconds / 60 / 60;
      int j = (seconds - i * 60 * 60) / 60;
      int k = seconds % 60;
      this.timeText = String.format("%02d:%02d:%02d", new Object[] { Integer.valueOf(i), Integer.valueOf(j), Integer.valueOf(k) });
      this.displayText = this.timeText;
    }
  }
  
  public final void setScore(int score)
  {
    this.score = score;
    updateText();
  }
  
  public final void setTimeAndScore(int seconds, int score)
  {
    this.score = score;
    // The time is set first so that updateText sees displayText starting with timeText and appends
    // the score to it.
    setElapsedTime(seconds);
    updateText();
  }
  
  private void updateText()
  {
    int i = this.score;
    if (this.displayMode == 2)
    {
      if (i < 0) {
        // %3d pads to three places: -5 gives "-$  5 " and 42 gives "$ 42 ".
        this.displayText = String.format("-$%3d ", new Object[] { Integer.valueOf(-i) });
      } else {
        this.displayText = String.format("$%3d ", new Object[] { Integer.valueOf(i) });
      }
      this.scoreLabel = ("Score: " + this.displayText);
    }
    else if ((this.displayText != null) && (this.timeText != null) && this.displayText.startsWith(this.timeText))
    {
      // The result still starts with timeText, so a later setScore replaces only the score part,
      // e.g. "01:02:05 Score:0042".
      String str = this.timeText;
      this.displayText = (str + String.format(" Score:%04d", new Object[] { Integer.valueOf(i) }));
    }
    else
    {
      // Zero fill to four places: 42 gives 0042, and -5 gives -005.
      this.displayText = String.format("%04d", new Object[] { Integer.valueOf(i) });
    }
  }
  
  public final void setBonus(int bonus)
  {
    this.bonus = bonus;
  }
  
  public final void savePrevPosition()
  {
    if ((this.scoreText == null) || (this.container == null)) {
      return;
    }
    String text;
    // Info mode 1 shows the clock time (Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE),
    // mode 0 shows displayText, and any other mode leaves the text view as it is.
    switch (GameOptions.getInstance().infoMode)
    {
    case 1: 
      Calendar calendar = Calendar.getInstance();
      text = String.format("   %02d:%02d  ", new Object[] { Integer.valueOf(calendar.get(11)), Integer.valueOf(calendar.get(12)) });
      break;
    case 0: 
      text = this.displayText;
      break;
    default: 
      return;
    }
    this.scoreText.setText(text);
    if (this.container != null) {
      // Empty or null text hides the frame entirely rather than showing an empty box.
      if ((text != null) && (text.length() > 0))
      {
        if (this.container.getVisibility() != 0) {
          this.container.setVisibility(0);
        }
      }
      else if (this.container.getVisibility() == 0) {
        this.container.setVisibility(8);
      }
    }
  }
  
  public final void setHidden(boolean hidden)
  {
    this.hidden = hidden;
    if (this.container != null) {
      this.container.setVisibility(this.hidden ? 8 : 0);
    }
  }
  
  public final void refreshMode()
  {
    // Unlike savePrevPosition, this checks for no null views, so updateLayout must already have
    // found the container and its text view. Info mode 0 changes nothing here.
    switch (GameOptions.getInstance().infoMode)
    {
    case 1: 
      Calendar calendar = Calendar.getInstance();
      String text = String.format("   %02d:%02d  ", new Object[] { Integer.valueOf(calendar.get(11)), Integer.valueOf(calendar.get(12)) });
      this.scoreText.setText(text);
      break;
    case 2: 
      if (GameOptions.getInstance().showStatus)
      {
        this.container.setVisibility(0);
        // Color 0 is fully transparent, so the frame's own background disappears.
        this.container.setBackgroundColor(0);
      }
      else
      {
        this.container.setVisibility(8);
      }
      break;
    }
  }
  
  public final String getDisplayText()
  {
    return this.displayText;
  }
  
  public final int getScoreOrTime()
  {
    // Any negative score, including the unset -1, falls back to the elapsed seconds.
    return this.score >= 0 ? this.score : this.elapsedSeconds;
  }
  
  public final int getScore()
  {
    return this.score;
  }
  
  public final int getElapsedSeconds()
  {
    return this.elapsedSeconds;
  }
  
  @Override
  public final void draw(Canvas canvas, Paint paint) {}
  
  @Override
  public final void setPosition(float x, float y)
  {
    // Outside viewMode 0, posX and posY are not updated either.
    if (viewMode != 0) {
      return;
    }
    super.setPosition(x, y);
    // The view work is posted to MyHelpers.handler, so it runs after this returns; updateLayout is
    // repeated there to pick up the frame's current size.
    MyHelpers.handler.post(new Runnable()
    {
      public void run()
      {
        updateLayout();
        if (Score.this.container != null)
        {
          if (Score.viewMode != 3)
          {
            // -2 is WRAP_CONTENT. Orientation 2 is landscape, where the card game's side margins
            // are added: posX 10 with a left margin of 40 gives a leftMargin of 50.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            boolean isLandscape;
            if (Score.this.container.getResources().getConfiguration().orientation == 2) {
              isLandscape = true;
            } else {
              isLandscape = false;
            }
            int leftInset = isLandscape ? CardGame.landscapeLeftMargin : 0;
            int rightInset = isLandscape ? CardGame.landscapeRightMargin : 0;
            params.leftMargin = ((int)Score.this.posX + leftInset);
            params.rightMargin = rightInset;
            params.topMargin = ((int)Score.this.posY + Score.topOffset);
            Score.this.container.setLayoutParams(params);
          }
          Score.this.refreshMode();
        }
      }
    });
  }
  
  @Override
  public void finalize()
    throws Throwable
  {
    super.finalize();
  }
  
  public static void setIconState(boolean active)
  {
    int[] ids = new int[2];
    ids[0] = R.id.score;
    Activity activity = MyHelpers.currentActivity;
    if (activity != null) {
      for (int id : ids)
      {
        View view = activity.findViewById(id);
        if (view != null)
        {
          ImageView icon = (ImageView)view.findViewById(R.id.score_icon);
          if (icon != null) {
            // Swaps the clock icon inside the score frame; a missing activity, frame or icon is
            // skipped.
            icon.setImageResource(active ? R.drawable.tex_clock_2 : R.drawable.icon_clock);
          }
        }
      }
    }
  }
}
