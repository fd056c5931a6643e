/*
 * Holds the session's user state in one lazily created shared instance: the logged-in User, an
 * AnonymousUser and a login flag, each set and read through plain accessors. It also keeps a User
 * across launches by Java-serializing it, Base64-encoding the bytes and storing the text in the
 * private preferences file "base64" under a caller-chosen key, and reverses those steps on read.
 */
package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalritix.istouch.client.screenmoving.entity.AnonymousUser;
import com.zalritix.istouch.client.screenmoving.entity.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class UserInfo {
    private static final String TAG = UserInfo.class.getSimpleName();

    private static UserInfo mUserInfo = null;

    private User mUser = null;
    private AnonymousUser aUser = null;
    /**
     * Not derived from mUser; callers set it separately through setUserLogin.
     */
    private boolean isLogin = false;

    private UserInfo() {

    }

    /**
     * Lazy load UserInfoInstance
     */
    public static UserInfo getInstance() {
        if (null == mUserInfo) {
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public boolean isUserLogin() {
        return isLogin;
    }

    public void setUserLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public AnonymousUser getaUser() {
        return aUser;
    }

    public void setaUser(AnonymousUser aUser) {
        this.aUser = aUser;
    }

    //Save completedUser info in preferences;if succeed,return true;otherwise return false
    public boolean saveUserToPreferences(User muser,String name,Context context){
        // The User must be Serializable for writeObject. A write failure is only logged, and
        // whatever bytes reached the buffer are still stored.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(muser);
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences bp=context.getSharedPreferences("base64", Context.MODE_PRIVATE);
        String object=new String(Base64.encodeBase64(baos.toByteArray()));
        SharedPreferences.Editor editor=bp.edit();
        editor.putString(name, object);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
    
  //Read completedUser info in preferences;if succeed,return User,if not return null
    public User readUserFromPreferences(String name,Context context){
    	SharedPreferences bp=context.getSharedPreferences("base64", Context.MODE_PRIVATE);
        // A missing key yields an empty string and therefore no bytes, so ObjectInputStream throws
        // and the method returns null.
        String userBase64=bp.getString(name, "");
        byte[] base64Bytes = Base64.decodeBase64(userBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois = null;
        User user = null;
        try {
            ois = new ObjectInputStream(bais);
            // Each failure caught below is only logged and leaves user null, so callers see null
            // and not the cause.
            user=(User)ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        return user;
    }
}
