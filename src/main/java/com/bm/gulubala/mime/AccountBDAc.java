/*
 * Shows the account-security screen, where the logged-in user sees and changes the phone, email,
 * QQ, WeChat and Weibo bindings. showUserAccount builds every row from the user held by App, and
 * it runs again on each resume and after each server reply. Tapping a social row starts an
 * authorization: Umeng for QQ and WeChat, or the Weibo SSO handler for Weibo. The callbacks fill
 * the shared auth fields, then fetch a display name, and finally call unbindPhone, which sends
 * everything to UserManager.bindUserInfo. The types field is set on click and carries bind (1) or
 * unbind (0) across these asynchronous callbacks.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.SharedPreferencesHelper;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Acts as the click listener for every row, and holds the state that the authorization callbacks
 * fill in before a request goes out.
 */
public class AccountBDAc extends BaseActivity implements View.OnClickListener {

    private Context context;
    private LinearLayout weibo_click,email_click,phone_click,qq_click,weixin_click,ll_xgmm;
    private TextView weixin_click_count,weixin_click_isbd,phone_click_count,
            phone_click_isbd,qq_click_count,qq_click_isbd,weibo_click_count,weibo_click_isbd,email_click_count;
    private ImageView weixin_click_more,qq_click_more,weibo_click_more;
    private View view_view1,email_click_view,view_view2;
    private UMShareAPI uMshareAPI;
    /**
     * Credential fields written by the authorization callbacks and read by unbindPhone. They are
     * instance fields that keep values from an earlier attempt until a later callback overwrites
     * them.
     */
    private String authName,phoneEmail,authId,authToken,authExpire,bdType,unionId,userWeibo;
    /**
     * Set to 1 for WeChat, 2 for QQ and 3 for Weibo by the callbacks, and sent as bingdingType.
     */
    private Integer authType;
    private Boolean isInstalledWeibo;
    com.bm.entity.User user;
    /**
     * Assigned on click. getPlatInfo reads it both to request the profile and to decide whether
     * authId should be replaced by the WeChat unionid.
     */
    private SHARE_MEDIA platform = null;
    /**
     * Assigned in onCreate to the running activity, so setUserPhone and setUserPhoneStatus can be
     * reached through it.
     */
    public static AccountBDAc intance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.account_bd);
        setTitleName("账号安全");
        uMshareAPI = UMShareAPI.get(this);
        // Created here because the Weibo click asks it whether the Weibo app is installed and
        // registers the app before authorizing.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "WEIBO_APP_KEY");
        context = this;
        intance = this;
        initView();
    }

    /**
     * Only the phone row and the password row get listeners here. The QQ, Weibo and WeChat rows
     * get theirs in showUserAccount, and only when their register type allows binding or
     * unbinding.
     */
    public void initView(){
        email_click=(LinearLayout)findViewById(R.id.email_click);
        phone_click=(LinearLayout)findViewById(R.id.phone_click);
        weibo_click=(LinearLayout)findViewById(R.id.weibo_click);
        qq_click=(LinearLayout)findViewById(R.id.qq_click);
        weixin_click=(LinearLayout)findViewById(R.id.weixin_click);
        ll_xgmm=(LinearLayout)findViewById(R.id.sz_mm);
        phone_click_count=(TextView)findViewById(R.id.phone_click_count);
        weibo_click_count=(TextView)findViewById(R.id.weibo_click_count);
        qq_click_count=(TextView)findViewById(R.id.qq_click_count);
        weixin_click_count=(TextView)findViewById(R.id.weixin_click_count);
        email_click_count=(TextView)findViewById(R.id.email_click_count);
        phone_click_isbd=(TextView)findViewById(R.id.phone_click_isbd);
        weibo_click_isbd=(TextView)findViewById(R.id.weibo_click_isbd);
        qq_click_isbd=(TextView)findViewById(R.id.qq_click_isbd);
        weixin_click_isbd=(TextView)findViewById(R.id.weixin_click_isbd);
        email_click_view=findViewById(R.id.email_click_view);
        qq_click_more=(ImageView)findViewById(R.id.qq_click_more);
        weibo_click_more=(ImageView)findViewById(R.id.weibo_click_more);
        weixin_click_more=(ImageView)findViewById(R.id.weixin_click_more);
        view_view1=findViewById(R.id.view_view1);
        view_view2=findViewById(R.id.view_view2);
        phone_click.setOnClickListener(this);

        ll_xgmm.setOnClickListener(this);
    }

    @Override
    public void ibClickRight() {
        super.ibClickRight();
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIbRightImg(R.drawable.ic_center_disk);
     // Runs on every resume, so the rows match whatever user App holds after the user returns from
     // the phone or password screens.
     showUserAccount();

    }

    /**
     * Does nothing beyond resetting texts when no user is logged in. Otherwise it sets each row's
     * text, visibility and listener from the user's fields.
     */
    public void showUserAccount(){
        if (App.getInstance().getUser_2() != null) {
        user=App.getInstance().getUser_2();
        phoneEmail= SharedPreferencesHelper.getString("phoneEmail");
        // The password row and its two dividers are shown only when an authType preference exists
        // and skipPhoneBind is "1". In that case bdType becomes "bdphonePwd", which onClick checks
        // to pick the set-password screen. With no authType preference, their visibility is left
        // as the layout set it.
        if (SharedPreferencesHelper.getString("authType")!=null){
            if (user.skipPhoneBind.equals("1")) {
                bdType="bdphonePwd";
                ll_xgmm.setVisibility(View.VISIBLE);
                view_view1.setVisibility(View.VISIBLE);
                view_view2.setVisibility(View.VISIBLE);
            }else{
                view_view1.setVisibility(View.GONE);
                view_view2.setVisibility(View.GONE);
                ll_xgmm.setVisibility(View.GONE);
            }
        }
        // The email row appears only for userRegisterType 2.
        if (user.userRegisterType==2){
                email_click_count.setText(user.userEmail);
                email_click.setVisibility(View.VISIBLE);
                email_click_view.setVisibility(View.VISIBLE);
            }else{
                email_click.setVisibility(View.GONE);
                email_click_view.setVisibility(View.GONE);
            }
            // When skipPhoneBind is "1", the phone row's action reads "更换绑定" (change binding);
            // otherwise it reads "立即绑定" (bind now).
            if (user.skipPhoneBind.equals("1")) {
                phone_click_isbd.setText("更换绑定");
            }else{
                phone_click_isbd.setText("立即绑定");
            }
            // Masks characters 3 to 6. For example, "13812345678" gives temp "1234", and the row
            // shows "138****5678".
            if (user.userPhone!= null){
                String phone = user.userPhone;
                String temp = phone.substring(3,7);
                phone_click_count.setText(phone.replace(temp,"****"));
            }else{
                phone_click_count.setText("未绑定");
            }

            // For userRegisterType 4, the QQ row only shows the stored name: the action text is
            // empty, the arrow is hidden and no listener is attached. For other types, the text
            // follows userQqBinding and the row becomes clickable.
            if (user.userRegisterType==4){
                qq_click_count.setText(user.userQqName);
                qq_click_isbd.setText("");
                qq_click_more.setVisibility(View.GONE);
            }else{
                if (user.userQqBinding){
                    qq_click_count.setText(user.userQqName);
                    qq_click_isbd.setText("解除绑定");
                }else{
                    qq_click_count.setText("QQ名称");
                    qq_click_isbd.setText("立即绑定");
                }
                qq_click.setOnClickListener(this);
                qq_click_more.setVisibility(View.VISIBLE);
            }

            // Same pattern as the QQ row, keyed on userRegisterType 5 and userWeiboBinding.
            if (user.userRegisterType==5){
                weibo_click_count.setText(user.userWeiboName);
                weibo_click_isbd.setText("");
                weibo_click_more.setVisibility(View.GONE);
            }else{
                if (user.userWeiboBinding){
                    weibo_click_count.setText(user.userWeiboName);
                    weibo_click_isbd.setText("解除绑定");
                }else{
                    weibo_click_count.setText("微博名称");
                    weibo_click_isbd.setText("立即绑定");
                }
                weibo_click.setOnClickListener(this);
                weibo_click_more.setVisibility(View.VISIBLE);
            }

            // Same pattern again, keyed on userRegisterType 3 and userWeixinBinding. The name
            // comes from userWenxinName.
            if (user.userRegisterType==3){
                weixin_click_count.setText(user.userWenxinName);
                weixin_click_isbd.setText("");
                weixin_click_more.setVisibility(View.GONE);
            }else{
                if (user.userWeixinBinding){
                    weixin_click_count.setText(user.userWenxinName);
                    weixin_click_isbd.setText("解除绑定");
                }else{
                    weixin_click_count.setText("微信名称");
                    weixin_click_isbd.setText("立即绑定");
                }
                weixin_click.setOnClickListener(this);
                weixin_click_more.setVisibility(View.VISIBLE);
            }
        }else{
            //没有登录用户时全部显示为未绑定
            email_click.setVisibility(View.GONE);
            email_click_view.setVisibility(View.GONE);
            phone_click_count.setText("未绑定");
            phone_click_isbd.setText("立即绑定");
            qq_click_count.setText("QQ名称");
            qq_click_isbd.setText("立即绑定");
            weibo_click_count.setText("微博名称");
            weibo_click_isbd.setText("立即绑定");
            weixin_click_count.setText("微信名称");
            weixin_click_isbd.setText("立即绑定");
        }

    }

    /**
     * Every case first needs a network connection, and otherwise shows the no-network toast. It
     * then needs Util.toLogin to return true before it acts.
     */
    @Override
    public void onClick(View v) {
         switch (v.getId()){
            case  R.id.phone_click:
                if (NetworkUtils.isConnected(context)) {
                    if (Util.toLogin(context)) {
                   // Both branches open the same screens. Users whose register type is not 1 also
                   // get the notPhoneForBind preference set to true first. With skipPhoneBind "1"
                   // the target is ChangePhoneOneAc with pageType "bdPhone"; otherwise it is
                   // ForgotPasswordOneAc with pageType "bdNewPhone".
                   if (user.userRegisterType==1){
                          if (user.skipPhoneBind.equals("1")) {
                             Intent intent=new Intent(this, ChangePhoneOneAc.class);
                              intent.putExtra("pageType", "bdPhone");
                              startActivity(intent);
                         }else{
                             Intent intent=new Intent(this, ForgotPasswordOneAc.class);
                              intent.putExtra("pageType", "bdNewPhone");
                              startActivity(intent);
                         }
                    }else{
                      SharedPreferencesHelper.saveBoolean("notPhoneForBind",true);
                         if (user.skipPhoneBind.equals("1")) {
                             Intent intent=new Intent(this, ChangePhoneOneAc.class);
                             intent.putExtra("pageType", "bdPhone");
                             startActivity(intent);
                         }else{
                             Intent intent=new Intent(this, ForgotPasswordOneAc.class);
                             intent.putExtra("pageType", "bdNewPhone");
                             startActivity(intent);
                         }
                   }
               }
                } else {
                    App.toast("当前无网络，请连接网络后重试");
                }
                break;

            case R.id.weibo_click:
                if (NetworkUtils.isConnected(context)) {
                    if (Util.toLogin(context)) {
                     // The Weibo path does not go through Umeng. AuthListener receives the token,
                     // and getUserInfo fetches the name before unbindPhone.
                     platform = SHARE_MEDIA.SINA;
                        mAuthInfo = new AuthInfo(this, "WEIBO_APP_KEY", "http://www.music-app.example",
                                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                        // Kept in a field because onActivityResult must pass the SSO result back
                        // to this handler.
                        mSsoHandler = new SsoHandler(this, mAuthInfo);
                        isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
                        mWeiboShareAPI.registerApp();
                        // An already bound account sets types to 0, which makes the request an
                        // unbind. Otherwise types is 1, a bind. Authorization runs in both cases,
                        // so the request carries fresh credentials.
                        if (user.userWeiboBinding){
                        types=0;
                        mSsoHandler.authorize(new AuthListener());
                        }else{
                        types=1;
                        mSsoHandler.authorize(new AuthListener());
                        }
                    }
                } else {
                    App.toast("当前无网络，请连接网络后重试");
                }
                break;

            case R.id.qq_click:
                if (NetworkUtils.isConnected(context)) {
                    if (Util.toLogin(context)) {
                        // Same types rule as Weibo. The Umeng result arrives in umAuthListener.
                        if (user.userQqBinding){
                            types=0;
                            platform = SHARE_MEDIA.QQ;
                            uMshareAPI.doOauthVerify(this,platform,umAuthListener);
                        }else{
                            types=1;
                            platform = SHARE_MEDIA.QQ;
                            uMshareAPI.doOauthVerify(this,platform,umAuthListener);
                        }
                    }
                } else {
                    App.toast("当前无网络，请连接网络后重试");
                }
                break;

            case R.id.weixin_click:
                if (NetworkUtils.isConnected(context)) {
                    if (Util.toLogin(context)) {
                        if (user.userWeixinBinding){
                            // Clears any cached WeChat authorization before verifying again. A
                            // null listener means the result of the clear is ignored.
                            uMshareAPI.deleteOauth(this,SHARE_MEDIA.WEIXIN,null);
                            types=0;
                            platform = SHARE_MEDIA.WEIXIN;
                            uMshareAPI.doOauthVerify(this,platform,umAuthListener);
                        }else{
                            uMshareAPI.deleteOauth(this,SHARE_MEDIA.WEIXIN,null);
                            types=1;
                            platform = SHARE_MEDIA.WEIXIN;
                            uMshareAPI.doOauthVerify(this,platform,umAuthListener);
                        }
                    }
                } else {
                    App.toast("当前无网络，请连接网络后重试");
                }
                break;

            case R.id.sz_mm:
                if (NetworkUtils.isConnected(context)) {
                    if (Util.toLogin(context)) {
                        // bdType equal to "bdphonePwd" (set in showUserAccount) opens
                        // ForgotPasswordTwoAc in "setNewPwdForThird" mode with the phone and
                        // stored auth data. Otherwise ChangePasswordOneAc opens.
                        if ("bdphonePwd".equals(bdType)) {
                            Intent intent=new Intent(this,ForgotPasswordTwoAc.class);
                            intent.putExtra("phone", user.userPhone);
                            intent.putExtra("authType", SharedPreferencesHelper.getString("authType"));
                            // An authType preference of "2" takes the id from the "authIdforQ"
                            // preference; any other value takes it from "authId".
                            if ("2".equals(SharedPreferencesHelper.getString("authType"))){
                                intent.putExtra("authId", SharedPreferencesHelper.getString("authIdforQ"));
                            }else{
                                intent.putExtra("authId", SharedPreferencesHelper.getString("authId"));
                            }
                            intent.putExtra("pageType", "setNewPwdForThird");
                            startActivity(intent);
                        }else{
                        Intent intent = new Intent(this, ChangePasswordOneAc.class);
                        startActivity(intent);
                        }
                    }
                } else {
                    App.toast("当前无网络，请连接网络后重试");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Written on each social click and read when unbindPhone is called from the callbacks. 1 means
     * bind and 0 means unbind.
     */
    int types = 1;
    boolean flag=true;
    private  UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e("开始", "onStart: " );
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (platform==SHARE_MEDIA.WEIXIN){
                authId=data.get("unionid");
                authType=1;
                authToken= (String) data.get("access_token");
            }else if (platform==SHARE_MEDIA.QQ){
                authId=data.get("uid");
                authType=2;
                authToken=data.get("accessToken");
                // Starts an asynchronous lookup whose result is only stored in unionId. Execution
                // continues straight on to getPlatInfo.
                getQQUnionid(authToken);
            }else if (platform== SHARE_MEDIA.SINA){
                authId=data.get("uid");
                authType=3;
                authToken=data.get("accessToken");
                // Only the Weibo branch sets userWeibo. The other branches leave whatever value
                // the field already held.
                userWeibo="http://weibo.com/u/" + authId;
            }
            authExpire=data.get("expires_in");
            // The request is not sent yet: getPlatInfo first fetches the display name for
            // authName.
            getPlatInfo();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(AccountBDAc.this,"授权异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(AccountBDAc.this,"授权取消",Toast.LENGTH_SHORT).show();
        }
    };

    private AuthInfo mAuthInfo;
    private IWeiboShareAPI mWeiboShareAPI;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private UsersAPI mUsersAPI;
    /**
     * Handles the Weibo profile reply. It parses it, takes screen_name as authName, then sends the
     * request with the current types. An empty response does nothing.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                User user = User.parse(response);
                String name=user.screen_name;
                authName=name;
                unbindPhone(types);
            }
        }
        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
            Toast.makeText(AccountBDAc.this, "获取用户个人信息出现异常", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Needs mAccessToken from AuthListener. The uid must parse as a long, or Long.parseLong throws
     * before any request is made.
     */
    private void getUserInfo() {
        mUsersAPI = new UsersAPI(this, "WEIBO_APP_KEY", mAccessToken);
        long uid = Long.parseLong(mAccessToken.getUid());
        mUsersAPI.show(uid, mListener);
    }

    /**
     * Receives the result of mSsoHandler.authorize for both bind and unbind clicks.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // With a valid session, it copies uid, access_token and expires_in from the bundle
            // into the shared fields, then continues to getUserInfo.
            if (mAccessToken.isSessionValid()) {
                authId = values.get("uid").toString();
                authType=3;
                authToken=values.get("access_token").toString();
                userWeibo = "http://weibo.com/u/" + authId;
                authExpire=values.get("expires_in").toString();
                getUserInfo();
            } else {
                // With an invalid session, it shows the "签名不正确" (signature incorrect) toast only
                // if the bundle carries a non-empty code. Otherwise it fails silently.
                String code = values.getString("code");
                if (!TextUtils.isEmpty(code)) {
                    Toast.makeText(AccountBDAc.this, "签名不正确", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(AccountBDAc.this, "授权异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(AccountBDAc.this, "授权取消", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the QQ graph endpoint for the account's unionid with the given access token.
     */
    public  void getQQUnionid (String aouth2) {
        String strQQ = "https://graph.qq.com/oauth2.0/me?access_token="
                + aouth2 + "&unionid=1";
        OkHttpUtils
                .get()
                .url(strQQ)
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try{
                            if (!TextUtils.isEmpty(response)){
                                // response is wrapped as callback( {...} )
                                JSONObject jsonObject=new JSONObject(response.substring(response.indexOf("(") + 1, response.lastIndexOf(")")));
                                // Parse errors and request errors are both swallowed, and in those
                                // cases unionId keeps its previous value.
                                unionId = jsonObject.getString("unionid");
                            }
                        }catch (Exception e){

                        }

                    }
                });
    }

    /**
     * Fetches the profile for the platform chosen on click. Its onComplete is the only place in
     * the Umeng path that calls unbindPhone.
     */
    public void getPlatInfo(){
        uMshareAPI.getPlatformInfo(this, platform, new UMAuthListener() {

            @Override
            public void onComplete(SHARE_MEDIA platform, int action,
                                   Map<String, String> data) {
                // For WeChat, authId is replaced by the unionid from the profile data, overriding
                // the value set in umAuthListener.
                if (AccountBDAc.this.platform==SHARE_MEDIA.WEIXIN){
                    authId=data.get("unionid");
                    Log.e("weixin", "onComplete: " + authId);
                }
                  authName=data.get("name");
                  // Cancel and error are empty, so if profile lookup fails no bind or unbind
                  // request is sent.
                  unbindPhone(types);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
        });
    }

    /**
     * Masks the same way as showUserAccount. The phone must have at least 7 characters, or
     * substring throws.
     */
    public void setUserPhone(String phone){
        phone_click_count.setText(phone.replace(phone.substring(3,7),"****"));
    }
    public void setUserPhoneStatus(String status){
        phone_click_isbd.setText(status);
    }

    /**
     * The types parameter shadows the field, so the callback below uses the value passed in.
     */
    public void unbindPhone(final int types){
        HashMap<String, String> params = new HashMap<String, String>();
        if (App.getInstance().getUser_2() != null) {
            params.put("userId", App.getInstance().getUser_2().userId);
        }
        // A bind (types 1) sends isBingding "0" with authName as bingdingValue. An unbind sends
        // isBingding "1" with an empty bingdingValue. All other auth fields are sent in both
        // cases.
        if (types==1){
        params.put("isBingding", "0");
        params.put("bingdingType", ""+authType);
        params.put("authId", authId);
        params.put("authName", authName);
        params.put("authToken", authToken);
        params.put("authExpire", authExpire);
        params.put("bingdingValue", authName);
        params.put("userWeibo", userWeibo);
        params.put("unionId", unionId);
        }else{
        params.put("isBingding", "1");
        params.put("bingdingType", ""+authType);
        params.put("authId", authId);
        params.put("authName", authName);
        params.put("authToken", authToken);
        params.put("authExpire", authExpire);
        params.put("bingdingValue", "");
        params.put("userWeibo", userWeibo);
        params.put("unionId", unionId);
        }
        Log.e("hhhhhh", "unbindPhone: " + authId + ";;;"+authName + ";;" + authExpire + ";;"+unionId );
        // On success it hides the dialog, shows "绑定成功" (bound) or "解绑成功" (unbound), stores
        // obj.data through App.setUser and redraws the rows. On failure it hides the dialog and
        // shows the server message.
        UserManager.getInstance().bindUserInfo(context, params, new ServiceCallback<CommonResult<com.bm.entity.User>>() {

            @Override
            public void done(int what,CommonResult<com.bm.entity.User> obj, String res) {
                hideProgressDialog();
                flag = true;
                Log.e("返回值", "done: "+obj.status+";"+obj.msg+";"+obj.data );
                if (types==1){

                    App.toast("绑定成功");
                    App.getInstance().setUser(obj.data);
                    showUserAccount();
                }else {
                    App.toast("解绑成功");
                    App.getInstance().setUser(obj.data);
                    showUserAccount();
                }
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }

    @Override
    public void clickLeft() {
        super.clickLeft();
    }

    /**
     * Results go to mSsoHandler once it exists, which happens after any Weibo click. Before that,
     * they go to UMShareAPI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }else{
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }
}
