/*
 * Stores the remote-float setting when that is the switch, then moves the paired ImageButton knob
 * to match a ToggleButton's checked state. The constructor records which setting the listener
 * serves. Each onCheckedChanged call edits the knob's existing RelativeLayout rules, swaps its
 * image and moves the toggle's text gravity to the other side.
 */
package com.zalritix.istouch.client.screenmoving.listener;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ToggleButton;

import com.zalritix.istouch.client.screenmoving.utils.SettingUtils;
import com.zalritix.videoplus.client.R;

public class ToggleListener implements OnCheckedChangeListener {
    
    private Context context; 
    
    private String settingName;
    
    private ToggleButton toggle;
    
    private ImageButton toggle_Button;
    
    public  ToggleListener(Context context, String settingName, ToggleButton toggle, ImageButton toggle_Button){
        
        this.context = context;
        this.settingName = settingName;
        this.toggle = toggle;
        this.toggle_Button = toggle_Button;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        // OPEN_HISTORY and MESSAGE_NOTIFY write nothing here. Only REMOTE_FLOAT is saved, under
        // the key "remote_float", and that happens before the layout changes.
        if("OPEN_HISTORY".equals(settingName)){
            
         // nothing is stored for the history switch
        }else if("REMOTE_FLOAT".equals(settingName)){//设置悬浮窗口
            
            SettingUtils.set(context, "remote_float", isChecked);
        }
        
        // This is the knob's live params object, so rules added on earlier calls stay. Each branch
        // rewrites both ALIGN_LEFT and ALIGN_RIGHT because addRule replaces the previous value for
        // a verb.
        LayoutParams params = (LayoutParams)toggle_Button.getLayoutParams();
        if(isChecked){
            // When checked, the right-edge rule is replaced by -1 instead of a view id, and the
            // left edge is aligned to the row that matches settingName. A setting name outside the
            // three leaves ALIGN_LEFT as it was.
            params.addRule(RelativeLayout.ALIGN_RIGHT,-1);
            if("OPEN_HISTORY".equals(settingName)){
                
                 params.addRule(RelativeLayout.ALIGN_LEFT,R.id.toggle_history_open);
            }else if("MESSAGE_NOTIFY".equals(settingName)){
                
                 params.addRule(RelativeLayout.ALIGN_LEFT,R.id.toggle_message_notify);
            }else if("REMOTE_FLOAT".equals(settingName)){
                
                 params.addRule(RelativeLayout.ALIGN_LEFT,R.id.toggle_remote_float);
            }
            // The edited rules are set back on the knob so that they take part in the next layout.
            toggle_Button.setLayoutParams(params);
            toggle_Button.setImageResource(R.drawable.toggle_close);
            
            // Text gravity goes to the side opposite the knob: right here, and left in the
            // unchecked branch.
            toggle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }else{
            
            if("OPEN_HISTORY".equals(settingName)){
                
                params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.toggle_history_open);
            }else if("MESSAGE_NOTIFY".equals(settingName)){
                
                params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.toggle_message_notify);
            }else if("REMOTE_FLOAT".equals(settingName)){
                
                params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.toggle_remote_float);
            }
            params.addRule(RelativeLayout.ALIGN_LEFT,-1);
            toggle_Button.setLayoutParams(params);
            toggle_Button.setImageResource(R.drawable.toggle_open);
            
            toggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
     }

}
