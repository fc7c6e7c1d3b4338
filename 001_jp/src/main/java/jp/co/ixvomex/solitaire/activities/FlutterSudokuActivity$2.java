package jp.co.ixvomex.solitaire.activities;

import jp.co.ixvomex.solitaire.ad.RewardVideoManager;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class FlutterSudokuActivity$2 implements MyHelpers.RunnableArgs2 {

    FlutterSudokuActivity$2(FlutterSudokuActivity paramFlutterSudokuActivity)
    {
        this.activity = paramFlutterSudokuActivity;
    }

    @Override
    public void run(Object paramObject1, Object paramObject2)
    {
        final String message = RewardVideoManager.getInstance().errorMessage;
        if (message != null)
        {
            MyHelpers.handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                    MyHelpers.showAlert(null, message, new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            activity.methodChannel.invokeMethod("toFlRewardNG", "", null);
                        }
                    });
                }
            }, 100);
        }
    }

    final FlutterSudokuActivity activity;
}
