/*
 * Wraps one inflated actor_button layout, which is added to a parent MyViewGroup and shows an
 * actor name on its btnActor TextView. The constructor inflates the view and sets up the click
 * listener, so the text view exists before setActorName or getActorName is called. setActorName
 * stores both the label and an ActorButtonCallback. A click passes the text displayed at that
 * moment to the callback.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalritix.istouch.framework.window.ISTouchWindow;
import com.zalritix.videoplus.client.R;

public class ActorButton{
    
    private static final String TAG = ActorButton.class.getSimpleName();
    
    private ISTouchWindow mWindow = null;
    
    private MyViewGroup mParent = null;
    
    private View mViewEpg = null;
    
    private TextView mActorName = null;
    
    private ActorButtonCallback mCallback = null;

    public ActorButton(ISTouchWindow window, MyViewGroup parent) {
        Log.d(TAG, "ActorButton() start");
        mWindow = window;
        mParent = parent;
        _initView();
        Log.d(TAG, "ActorButton() end");
    }
    
    public void setActorName(String itemName, ActorButtonCallback callback) {
        Log.d(TAG, "setActorName() start");
        // Both must be non-null; otherwise neither the text nor the callback changes, and the
        // earlier values stay in place.
        if (null != itemName && null != callback) {
            mActorName.setText(itemName);
            mCallback = callback;
        } else {
            Log.d(TAG, "setActorName() data or itemName is null.");
        }
        Log.d(TAG, "setActorName() end");
    }
    
    /**
     * Description: 获取当前演员名
     */
    public String getActorName() {
        Log.d(TAG, "getActorName() start");
        String result = null;
        if (null != mActorName) {
            // Reads the label back from the view, so it gives the last text set, or the layout's
            // default text if setActorName never succeeded.
            result = mActorName.getText().toString();
        }
        Log.d(TAG, "getActorName() end");
        return result;
    }
    
    private void _initView() {
        Log.d(TAG, "_initView() start");
        // With a null root, the layout's own layout_ attributes are not resolved against a parent;
        // addView then attaches the view with the parent's default parameters.
        mViewEpg = mWindow.getLayoutInflater().inflate(R.layout.actor_button, null);
        mParent.addView(mViewEpg);
        mActorName = (TextView)mViewEpg.findViewById(R.id.btnActor);
        mActorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a successful setActorName are ignored, because no callback is
                // stored yet.
                if (null != mCallback) {
                    mCallback.onClick(mActorName.getText().toString());
                }
            }
        });
        Log.d(TAG, "_initView() end");
    }
    
    /**
     * The owner of the button implements this; onClick receives the label shown on the button when
     * it was tapped.
     */
    public interface ActorButtonCallback {
        void onClick(String actorName);
    }
}
