/*
 * Shows one friend's details, taken from the launching intent, and lets the user edit the remark,
 * switch the friend's authorType between 0 and 1, or remove the friend. onResume reads the friend
 * from the intent and fills the views. Click listeners set up once in _init either open the remark
 * editor or send authenticated POSTs through HttpHeaderPostAsync. Each POST callback turns the
 * server reply into a Message with arg1 set to 1 and an InsideMessageID code in arg2, sends it to
 * mHandler, and _onMessage acts on that code. The isOpenOrClose flag is shared by the toggle
 * listener, the request callbacks and updateView.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.image.ImageTools;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoDetailActivity
  extends ISTouchWindowAdapter
{

  private static final String TAG = FriendInfoDetailActivity.class.getSimpleName();
  private ImageView back;
  private ImageView headIcon;
  /**
   * Friend on display. It is replaced from the intent extras on every onResume, passed on to the
   * remark editor and to the previous screen, and its user id is sent as friendUid in both
   * requests.
   */
  private FriendLiebiao friend;
  private TextView name;
  private TextView movieName;
  private RelativeLayout isWatchingLayout;
  private TextView phoneText;
  private TextView remarkName;
  private TextView nickName;
  private LinearLayout remarkLayout;
  private ToggleButton toggleBtn;
  private Button qXgzBtn;
  /**
   * Current authorType for the toggle, 1 or 0. setViewData sets it from the friend, each toggle
   * click flips it before the request is sent, and a callback puts it back when that request
   * fails.
   */
  private int isOpenOrClose;
  private TextView mTitle;

  @Override
  protected void _init(Bundle savedInstanceState)
  {
    Log.d(TAG, "_init() start");
    // mTitle is only assigned inside initView, so setting the title has to come after initView.
    super._init(savedInstanceState);
    initView();
    mTitle.setText(getString(R.string.my_friend_info));
    Log.d(TAG, "_init() end");
  }

  /**
   * Filling the views here rather than in _init means the friend is read from the intent again
   * each time the screen returns to the front, including after onNewIntent.
   */
  protected void onResume() {
    super.onResume();
    setViewData();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Replacing the stored intent lets the following onResume show the friend carried by the new
    // intent instead of the one from the first launch.
    setIntent(intent);
  }

  private void initData()
  {
    Log.d(TAG, "initData() start");
    Log.d(TAG, "initData() end");
  }

  private void initView()
  {
    Log.d(TAG, "initView() start");
    // The layout must be set before findViewById looks up the views, and the views must exist
    // before setListener attaches listeners to them.
    setContentView(R.layout.mine_friend_info_detail);
    findViewById();
    setListener();
    Log.d(TAG, "initView() end");
  }

  private void findViewById()
  {
    Log.d(TAG, "findViewById() start");
    this.back = ((ImageView)findViewById(R.id.img_back));
    this.headIcon = ((ImageView)findViewById(R.id.friend_info_detail_headIcon));
    this.name = ((TextView)findViewById(R.id.friend_info_detail_mNickname));
    this.movieName = ((TextView)findViewById(R.id.friend_info_detail_m_isWatching_movie));
    this.isWatchingLayout = ((RelativeLayout)findViewById(R.id.friend_info_detail_is_watching_layout));
    this.phoneText = ((TextView)findViewById(R.id.friend_info_detail_info_phone));
    this.remarkName = ((TextView)findViewById(R.id.friend_info_detail_info_remark));
    this.nickName = ((TextView)findViewById(R.id.friend_info_detail_info_nickname));
    this.remarkLayout = ((LinearLayout)findViewById(R.id.friend_info_detail_info_remark_layout));
    this.toggleBtn = ((ToggleButton)findViewById(R.id.friend_info_detail_toggle_history_open));
    this.qXgzBtn = ((Button)findViewById(R.id.friend_info_detail_cancel_guanzhu));
    this.mTitle = ((TextView)findViewById(R.id.text_title));
    Log.d(TAG, "findViewById() end");
  }

  private void setListener() {
    Log.d(TAG, "setListener() start");
    this.back.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        FriendInfoDetailActivity.this.returnPreView();
        FriendInfoDetailActivity.this._closeWindow(false);
      }
    });
    this.remarkLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(FriendInfoDetailActivity.this, EditFriendRemarkActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("friend", FriendInfoDetailActivity.this.friend);
        intent.putExtras(b);
        FriendInfoDetailActivity.this.startActivity(intent);
      }
    });
    this.toggleBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The flag is flipped before the request so that updateAuthorType sends the new value;
        // starting from 1, the request carries authorType 0. The toggle background is not changed
        // here; updateView changes it once the server accepts.
        if (FriendInfoDetailActivity.this.isOpenOrClose == 1)
          FriendInfoDetailActivity.this.isOpenOrClose = 0;
        else {
          FriendInfoDetailActivity.this.isOpenOrClose = 1;
        }

        FriendInfoDetailActivity.this.updateAuthorType(FriendInfoDetailActivity.this.isOpenOrClose);
      }
    });
    this.qXgzBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        FriendInfoDetailActivity.this.deleteFriend();
      }

    });
    Log.d(TAG, "setListener() end");
  }

  /**
   * Posts uid and friendUid to the delete-friend URL. The authkey is the uid, a caret and the
   * stored sk, so uid 42 with sk abc gives 42^abc. A network error or a non-"0" code reaches
   * _onMessage as PARSER_ERROR with a text to toast; success sends PARSER_END_DELETE.
   */
  private void deleteFriend()
  {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    BasePreferences pre = new BasePreferences(this);

    long uid = pre.getLongData("uid");
    String sk = pre.getStringData("sk");
    String authkey = uid + "^" + sk;
    params.add(new BasicNameValuePair("uid", String.valueOf(uid)));
    params.add(new BasicNameValuePair("friendUid", String.valueOf(this.friend.getUserId())));
    HttpHeaderPostAsync async = new HttpHeaderPostAsync();
    async.start(new HttpGetAsyncCallback() {
      public void onError(Exception error) {
        Log.i(FriendInfoDetailActivity.TAG, String.valueOf(error.getMessage()));
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = InsideMessageID.PARSER_ERROR;
        Bundle b = new Bundle();
        b.putString("msg", error.getMessage());
        msg.setData(b);
        FriendInfoDetailActivity.this.mHandler.sendMessage(msg);
      }

      public void onData(String data)
      {
        boolean success = false;
        if (!(TextUtils.isEmpty(data))) {
          try {
            JSONObject json = new JSONObject(data);
            // optString returns an empty string when code is missing, so a reply without a code
            // counts as a failure instead of throwing.
            success = json.optString("code").equals("0");
            if (!success) {
              Message msg = new Message();
              msg.arg1 = 1;
              msg.arg2 = InsideMessageID.PARSER_ERROR;
              Bundle bundle = new Bundle();
              bundle.putString("msg", json.optString("message"));
              msg.setData(bundle);
              FriendInfoDetailActivity.this.mHandler.sendMessage(msg);
            }
          }
          catch (JSONException e) {
            // A reply that is not valid JSON is only printed: success stays false, no error
            // message is sent and no toast appears.
            e.printStackTrace();
          }
        } else {
          Log.i(FriendInfoDetailActivity.TAG, "data is empty");
        }

        // This completion message is sent only when the server returns code "0". On empty data,
        // a JSON parse failure or a non-"0" code it is skipped, so the delete branch does not run.
        if (!success) {
          return;
        }
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = InsideMessageID.PARSER_END_DELETE;
        FriendInfoDetailActivity.this.mHandler.sendMessage(msg);
      }

    }
    , ConstantValues.getInstance(this).getDELETE_FRIEND(), params, authkey);
  }

  /**
   * Sends the requested authorType for the friend. oldType is the opposite value, 0 for type 1 and
   * 1 for type 0. The callbacks write it back to isOpenOrClose when the request fails, so the flag
   * again matches the toggle background.
   */
  private void updateAuthorType(int type)
  {
    Log.d(TAG, "type=" + type);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    BasePreferences pre = new BasePreferences(this);
    long uid = pre.getLongData("uid");
    String sk = pre.getStringData("sk");
    String authkey = uid + "^" + sk;
    params.add(new BasicNameValuePair("uid", String.valueOf(uid)));
    params.add(new BasicNameValuePair("friendUid", String.valueOf(this.friend.getUserId())));
    params.add(new BasicNameValuePair("authorType", String.valueOf(type)));
    final int oldType = (type == 1) ? 0 : 1;
    HttpHeaderPostAsync async = new HttpHeaderPostAsync();
    async.start(new HttpGetAsyncCallback()
    {
      public void onError(Exception error)
      {
        // Restoring the flag makes the next click flip from the value the toggle still shows.
        FriendInfoDetailActivity.this.isOpenOrClose = oldType;
        Log.i(FriendInfoDetailActivity.TAG, String.valueOf(error.getMessage()));
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = InsideMessageID.PARSER_ERROR;
        Bundle b = new Bundle();
        b.putString("msg", error.getMessage());
        msg.setData(b);
        FriendInfoDetailActivity.this.mHandler.sendMessage(msg);
      }

      public void onData(String data)
      {
        boolean success = false;
        if (!(TextUtils.isEmpty(data))) {
          try {
            JSONObject json = new JSONObject(data);
            success = json.optString("code").equals("0");
            if (!success) {
              Message msg = new Message();
              msg.arg1 = 1;
              msg.arg2 = InsideMessageID.PARSER_ERROR;
              Bundle bundle = new Bundle();
              bundle.putString("msg", json.optString("message"));
              msg.setData(bundle);
              FriendInfoDetailActivity.this.mHandler.sendMessage(msg);
            }
          }
          catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          Log.i(FriendInfoDetailActivity.TAG, "data is empty");
        }

        // As in deleteFriend, the completion message is sent only on code "0"; otherwise the
        // local flag goes back to the old type and updateView does not run.
        if (!success) {
          FriendInfoDetailActivity.this.isOpenOrClose = oldType;
          return;
        }
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = InsideMessageID.PARSER_END_UPDATE;
        FriendInfoDetailActivity.this.mHandler.sendMessage(msg);
      }

    }
    , ConstantValues.getInstance(this).getUPDATE_AUTHOR(), params, authkey);
  }

  /**
   * Every message built in this class sets arg1 to 1, which equals PARSER_END_DELETE, so the outer
   * case matches all of them and the inner switch on arg2 picks the action.
   */
  protected void _onMessage(Message msg)
  {
    super._onMessage(msg);
    Log.d(TAG, "_onMessage() start");
    if (msg != null) {
      switch (msg.arg1)
      {
        case FriendInfoDetailActivity.InsideMessageID.PARSER_END_DELETE:
          switch (msg.arg2)
          {
            case FriendInfoDetailActivity.InsideMessageID.PARSER_END_DELETE:
            {
              // The stored uid is read again and passed to unBundFriend as text, and then the
              // friend list screen is opened.
              BasePreferences pre = new BasePreferences(this);
              long uid = pre.getLongData("uid");
              this.friend.unBundFriend(this.friend, uid + "");
              Intent intent = new Intent(this, FriendListActivity.class);
              startActivity(intent);
              break;
            }
            case FriendInfoDetailActivity.InsideMessageID.PARSER_END_UPDATE:
              updateView();
              break;
            case FriendInfoDetailActivity.InsideMessageID.PARSER_ERROR:
              // The text is either the exception message or the server's message field; when the
              // reply has no message field, optString makes the toast text empty.
              Toast.makeText(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
              break;
            default:
              break;
          }
          break;
        default:
          break;
      }
    }

    Log.d(TAG, "_onMessage() end");
  }

  private void setViewData() {
    Log.d(TAG, "setViewData() start");
    Intent intent = getIntent();
    // Expects the intent to carry extras holding a serialized friend under the key friend. This
    // screen uses the same key when it passes the friend on to other screens.
    this.friend = ((FriendLiebiao)intent.getExtras().getSerializable("friend"));
    ImageLoader imageLoader = ((MainApplication)getApplicationContext()).ImageLoaderGetInstance();
    // Every outcome except cancellation ends with a round bitmap. While loading and on failure the
    // default head icon is rounded and shown. On completion the loaded image is rounded, or the
    // default icon if the image is null.
    imageLoader.displayImage(this.friend.getImg(), this.headIcon, new ImageLoadingListener() {
      public void onLoadingCancelled(String imageUri, View view) {
      }

      public void onLoadingStarted(String imageUri, View view) {
        FriendInfoDetailActivity.this.headIcon.setDrawingCacheEnabled(true);

        Bitmap bitmap = BitmapFactory.decodeResource(FriendInfoDetailActivity.this.getResources(), R.drawable.m_head_icon);
        Bitmap iconBitmap = ImageTools.toRoundBitmap(bitmap);
        FriendInfoDetailActivity.this.headIcon.setImageBitmap(iconBitmap);
        FriendInfoDetailActivity.this.headIcon.setDrawingCacheEnabled(false);
      }

      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        FriendInfoDetailActivity.this.headIcon.setDrawingCacheEnabled(true);

        Bitmap bitmap = BitmapFactory.decodeResource(FriendInfoDetailActivity.this.getResources(), R.drawable.m_head_icon);
        Bitmap iconBitmap = ImageTools.toRoundBitmap(bitmap);
        FriendInfoDetailActivity.this.headIcon.setImageBitmap(iconBitmap);
        FriendInfoDetailActivity.this.headIcon.setDrawingCacheEnabled(false);
      }

      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
      {
        FriendInfoDetailActivity.this.headIcon.setDrawingCacheEnabled(true);

        if (null == loadedImage) {
          loadedImage = BitmapFactory.decodeResource(FriendInfoDetailActivity.this.getResources(), R.drawable.m_head_icon);
        }
        Bitmap iconBitmap = ImageTools.toRoundBitmap(loadedImage);

        FriendInfoDetailActivity.this.headIcon.setImageBitmap(iconBitmap);

        FriendInfoDetailActivity.this.headIcon.setDrawingCacheEnabled(false);
      }
    });
    // The top name falls back from nickname to name to phone number. For example, an empty
    // nickname with a name set shows the name.
    if (!(TextUtils.isEmpty(this.friend.getNickName())))
      this.name.setText(this.friend.getNickName());
    else if (!(TextUtils.isEmpty(this.friend.getName())))
      this.name.setText(this.friend.getName());
    else {
      this.name.setText(this.friend.getPhoneNumber());
    }

    // INVISIBLE hides the watching row but keeps its space in the layout.
    if (TextUtils.isEmpty(this.friend.getSeeingSomeThing()))
      this.isWatchingLayout.setVisibility(View.INVISIBLE);
    else {
      this.movieName.setText(this.friend.getSeeingSomeThing());
    }
    // The remark row shows the friend's nickname field, and the nickname row shows the friend's
    // name field.
    this.remarkName.setText(this.friend.getNickName());
    this.nickName.setText(this.friend.getName());
    this.phoneText.setText(this.friend.getPhoneNumber());
    Log.i(TAG, "friend.getAuthorType()" + this.friend.getFriendAuthorType());
    // authorType 1 gives flag 1 and toggle_close_all; any other value gives flag 0 and
    // toggle_open_all. updateView uses the same mapping after a successful update.
    if (this.friend.getFriendAuthorType() == 1) {
      this.isOpenOrClose = 1;
      this.toggleBtn.setBackgroundResource(R.drawable.toggle_close_all);
    } else {
      this.isOpenOrClose = 0;
      this.toggleBtn.setBackgroundResource(R.drawable.toggle_open_all);
    }
    Log.d(TAG, "setViewData() end");
  }

  /**
   * Runs only after the server accepts an update, so the friend object and the toggle background
   * follow the flag value that was sent.
   */
  private void updateView()
  {
    if (this.isOpenOrClose == 1) {
      this.friend.setFriendAuthorType(1);
      this.toggleBtn.setBackgroundResource(R.drawable.toggle_close_all);
    } else {
      this.friend.setFriendAuthorType(0);
      this.toggleBtn.setBackgroundResource(R.drawable.toggle_open_all);
    }
  }

  /**
   * Only the back key is handled: it opens FriendInfoActivity with the current friend, finishes
   * this screen and returns true. Other keys return false without calling the superclass.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    Log.d(TAG, "_onKeyDown() start");
    boolean result = false;
    switch (keyCode) {
    // The missing break falls into default, which only logs and returns true for this key.
    case KeyEvent.KEYCODE_BACK:
      returnPreView();
      finish();
      result = true;
    default:
      Log.d(TAG, "_onKeyDown() end");
      return result;
    }
  }

  /**
   * Passes the friend, including any authorType set by updateView, to FriendInfoActivity under the
   * key friend.
   */
  private void returnPreView() {
    Intent intent = new Intent(this, FriendInfoActivity.class);
    Bundle b = new Bundle();
    b.putSerializable("friend", this.friend);
    intent.putExtras(b);
    startActivity(intent);
  }

  /**
   * Codes carried in arg2 of the messages sent to mHandler. The value 1 of PARSER_END_DELETE is
   * also the arg1 of every message sent here.
   */
  public class InsideMessageID
  {
    public static final int PARSER_END_DELETE = 1;
    public static final int PARSER_END_UPDATE = 2;
    public static final int PARSER_ERROR = 3;
  }
}
