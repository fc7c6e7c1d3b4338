package jp.co.ixvomex.solitaire.activities;

import android.view.ViewGroup;

class FlutterSudokuActivity$3 implements Runnable
{

    FlutterSudokuActivity$3(FlutterSudokuActivity paramFlutterSudokuActivity, ViewGroup paramViewGroup)
    {
        this.activity = paramFlutterSudokuActivity;
        this.group = paramViewGroup;
    }

    @Override
    public void run()
    {
        if ((this.group != null) && (this.activity.rectangleAd != null)) {
            try
            {
                this.group.addView(this.activity.rectangleAd);
                return;
            }
            catch (IllegalArgumentException localIllegalArgumentException) {}
        }
    }

    final FlutterSudokuActivity activity;
    final ViewGroup group;
}
