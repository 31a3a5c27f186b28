/*
 * Wraps a fixed set of server endpoints under one thinktrain path in static methods. Each method
 * builds an HttpRequest, sends it, and turns the reply into a RequestCallback result. Every method
 * follows the same route: set parameters, execute with a StringCallback, reject an empty body or
 * the literal text null, parse the JSON with JsonUtils into a response class, then pass on the
 * data when its code is 0 or the server's code and message otherwise. Every outcome, including
 * transport failures and exceptions thrown while building or sending, reports onSuccess or onError
 * and then onComplete, so callers can end loading state in onComplete. The class holds no state;
 * token and user id come from the caller on every call that needs them.
 */
package com.drabedex.edu.module.main.api;

import com.drabedex.edu.module.main.model.BaseResult;
import com.drabedex.edu.module.main.model.CategoryGroupEntity;
import com.drabedex.edu.module.main.model.CategoryLeveEntity;
import com.drabedex.edu.module.main.model.GsonCategoryGroup;
import com.drabedex.edu.module.main.model.GsonCategoryLeve;
import com.drabedex.edu.module.main.model.GsonLeveAnswer;
import com.drabedex.edu.module.main.model.GsonLoginCode;
import com.drabedex.edu.module.main.model.GsonOrder;
import com.drabedex.edu.module.main.model.GsonProduct;
import com.drabedex.edu.module.main.model.GsonUserInfo;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.OrderEntity;
import com.drabedex.edu.module.main.model.ProductEntity;
import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.module.common.base.RequestCallback;
import com.drabedex.module.common.utils.AppInfoUtils;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.utils.ChannelUtils;
import com.drabedex.module.common.utils.AppContextUtils;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.HttpRequest.HttpRequestBuilder;
import com.drabedex.module.common.http.StringCallback;
import com.drabedex.module.common.http.JsonUtils;

import java.util.List;

/**
 * Holds only static request methods and no fields, so calls share nothing and can be made in any
 * order.
 */
public class ThinkTrainApi {
    /**
     * 获取验证码
     * @param mobile
     * @param callback
     */
    public static void sendSmsCode(String mobile, final RequestCallback<String> callback) {
        // Building or executing the request can throw; the catch at the end reports the exception
        // message through onError and still calls onComplete, so the caller gets an error and a
        // completion even when no reply arrives.
        try {
            // Only the mobile number is sent, and nothing here checks its format or emptiness
            // first.
            HttpRequest httpRequest = new HttpRequestBuilder()
                    .setBaseUrl("https://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/sendSms")
                    .addParam("mobile", mobile)
                    .build();
            httpRequest.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Both an empty body and a body that is exactly the text null are refused
                    // before parsing, and both report 错误码：10000; only a body with real content
                    // reaches JsonUtils.
                    if(!StringUtils.isEmpty(result)&&!"null".equals(result)){
                        // BaseResult is enough here because only the code and message are read; if
                        // parsing yields null, the caller gets 错误码：10001 instead.
                        BaseResult entity = JsonUtils.parseObject(result, BaseResult.class);
                        if(entity!=null){
                            // Code 0 counts as success, and the caller receives the fixed string 1
                            // rather than anything from the reply, so the caller only learns that
                            // the send was accepted.
                            if(entity.getCode()==0){
                                callback.onSuccess("1");
                            }else{
                                // A non-zero code becomes code, colon, message; for example, code
                                // 3 with msg busy reaches the caller as 3:busy.
                                callback.onError(entity.getCode()+":"+entity.getMsg());
                            }

                        }else{
                            callback.onError("错误码："+10001);
                        }
                    }else{
                        callback.onError("错误码："+10000);
                    }
                    // Runs after whichever of onSuccess or onError fired above, so onComplete is
                    // always the last call on the reply path.
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // Transport failures are logged and then passed on as message, colon, number,
                    // which is the reverse order of the server-error text; for example, strMsg
                    // timeout with errorNo 500 gives timeout:500.
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg+":"+errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    // Errors that carry no number are forwarded to the caller unchanged.
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /**
     * 获取分类
     * @param callback
     */
    public static void getCategories(String token, int userId, final RequestCallback<List<CategoryGroupEntity>> callback) {
        // The request body depends on what the caller knows: with no user, the categories are
        // asked for anonymously.
        try {
            // The builder sets no parameters; user_id and token are both optional and are added
            // afterwards only when present.
            HttpRequest request = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/get_category")
                    .build();
            // A userId of 0 or below leaves user_id out. For example, userId 0 with an empty token
            // sends the request with no parameters at all.
            if (userId > 0) {
                request.getParams().addParam("user_id", userId + "");
            }
            if (!StringUtils.isEmpty(token)) {
                // Added through getParams() after build() but before execute(), so they are part
                // of what gets sent; adding them after execute() would be too late for this
                // request.
                request.getParams().addParam("token", token);
            }
            request.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if(!StringUtils.isEmpty(result)&&!"null".equals(result)){
                        // GsonCategoryGroup carries the code, message and group list. Whatever
                        // getData() returns is handed to onSuccess without a further check, so an
                        // empty or absent list still arrives as a success.
                        GsonCategoryGroup entity = JsonUtils.parseObject(result, GsonCategoryGroup.class);
                        if(entity!=null){
                            if(entity.getCode()==0){
                                callback.onSuccess(entity.getData());
                            }else{
                                // Server-side refusals reach the caller as code:message, the same
                                // text format every method here uses.
                                callback.onError(entity.getCode()+":"+entity.getMsg());
                            }
                        }else{
                            callback.onError("错误码："+10001);
                        }
                    }else{
                        callback.onError("错误码："+10000);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg+":"+errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /**
     * 查询等级
     * @param cate_id 分类
     * @param token
     * @param callback
     */
    public static void getCheckpoints(int cate_id, String token, int user_id, final RequestCallback<List<CategoryLeveEntity>> callback) {
        // Unlike getCategories, cate_id is always sent, even when it is 0 or negative; only
        // user_id and token are conditional.
        try {
            HttpRequest request = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/get_checkpoint")
                    .addParam("cate_id", cate_id + "")
                    .build();
            // Same rule as the category call: user_id goes out only when positive, and token only
            // when non-empty per StringUtils.isEmpty.
            if(user_id>0){
                request.getParams().addParam("user_id",user_id+"");
            }
            if(!StringUtils.isEmpty(token)){
                request.getParams().addParam("token",token);
            }
            request.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        // The reply is parsed into GsonCategoryLeve, and on code 0 its list of
                        // CategoryLeveEntity is returned as parsed.
                        GsonCategoryLeve entity = JsonUtils.parseObject(result, GsonCategoryLeve.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                callback.onSuccess(entity.getData());
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    // Closes the reply path after exactly one of the success or error branches
                    // above has run.
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }
    /**
     * 查询等级题目
     * @param checkpoint_id 等级id
     * @param callback
     */
    public static void getQuestion(int checkpoint_id, final RequestCallback<LeveAnswerData> callback) {
        // Takes no token or user id; the checkpoint id alone selects the question data, and any
        // int value, including 0, is sent as its decimal text.
        try {
            HttpRequest request = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/get_question")
                    .addParam("checkpoint_id", checkpoint_id+"")
                    .build();
            request.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The raw body is logged before any check, so empty and null replies also show
                    // up in the debug log.
                    LogUtils.debug("====result=="+result);
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        // On code 0 the caller gets the LeveAnswerData object from the response
                        // wrapper; with the wrong target class the parse could fail and report
                        // 错误码：10001.
                        GsonLeveAnswer entity = JsonUtils.parseObject(result, GsonLeveAnswer.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                callback.onSuccess(entity.getData());
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /*
     * 登录
     */
    public static void login(String mobile, String smsCode, final RequestCallback<LoginCodeEntity> callback) {
        try {
            // Channel and version are read from the application context before the request is
            // built; if either lookup throws, the catch below reports it and nothing is sent.
            String channel= ChannelUtils.getChannel(AppContextUtils.getContext());
            String version= AppInfoUtils.getVersionName(AppContextUtils.getContext());
            // Joins channel, version name and a fixed suffix with hyphens; for example, channel
            // store with version 1.2.0 gives store-1.2.0-qbswxl-android.
            String source=channel+"-"+version+"-qbswxl-android";
            // The mobile number goes out under the name username and the SMS code under
            // verification_code, together with the source text built above.
            HttpRequest httpRequest = new HttpRequestBuilder()
                    .setBaseUrl("https://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/login")
                    .addParam("username", mobile)
                    .addParam("verification_code", smsCode)
                    .addParam("source", source)
                    .build();
            httpRequest.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        GsonLoginCode entity = JsonUtils.parseObject(result, GsonLoginCode.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                // On code 0 the LoginCodeEntity from the reply data is returned.
                                // This class keeps no copy of it, and the later calls here take
                                // token and user id as arguments from the caller.
                                callback.onSuccess(entity.getData());
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /*
     * 获取用户信息
     * token
     * user_id 用户id
     */
    public static void getUserInfo(String token, int userId, final RequestCallback<UserEntity> callback) {
        // Builds the profile request for one user.
        try {
            // Unlike getCategories, token and user_id are always sent here, even when the token is
            // empty or userId is 0.
            HttpRequest httpRequest = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/get_user_info")
                    .addParam("token", token)
                    .addParam("user_id", userId+"")
                    .build();
            httpRequest.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Logs the full reply, which may include profile fields, before any check.
                    LogUtils.debug("====result=="+result);
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        GsonUserInfo entity = JsonUtils.parseObject(result, GsonUserInfo.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                // The user sits one level deeper than in the other replies,
                                // because the data object wraps the user object.
                                GsonUserInfo.GsonUserData data=entity.getData();
                                if(data!=null){
                                    callback.onSuccess(data.getUser());
                                }else{
                                    // A code-0 reply without a data object is still treated as a
                                    // failure and reported as 错误码：20000, instead of calling
                                    // onSuccess with nothing.
                                    callback.onError("错误码：" + 20000);
                                }
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /*
     * 保存用户信息
     * token
     * user_id 用户id
     */
    public static void saveUserInfo(String token, int userId,int sex,String nickName,String time,String city, final RequestCallback<String> callback) {
        // Token and user_id are always part of the request; every profile field is optional, so a
        // call carries only the fields it supplies.
        try {
            HttpRequest request = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/save_user_info")
                    .addParam("token", token)
                    .addParam("user_id", userId+"")
                    .build();
            // sex is sent only when above 0; for example, sex 0 leaves the parameter out entirely,
            // so 0 can never be sent as a value.
            if(sex>0){
                request.getParams().addParam("sex", sex+"");
            }
            // Empty strings count as not given; nickname, enrollment_time and enrollment_city are
            // each skipped when empty and sent as given otherwise.
            if(!StringUtils.isEmpty(nickName)){
                request.getParams().addParam("nickname", nickName+"");
            }
            if(!StringUtils.isEmpty(time)){
                request.getParams().addParam("enrollment_time", time+"");
            }
            if(!StringUtils.isEmpty(city)){
                request.getParams().addParam("enrollment_city", city+"");
            }
            // All optional parameters are attached before this call, so they are all sent with the
            // single request.
            request.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.debug("====result=="+result);
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        BaseResult entity = JsonUtils.parseObject(result, BaseResult.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                // Success returns the fixed text 成功 rather than the reply body, so
                                // the caller cannot see any updated values from this call.
                                callback.onSuccess("成功");
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /**
     * 查询商品列表
     * @param callback
     */
    public static void getProducts( final RequestCallback<List<ProductEntity>> callback) {
        // Sends no parameters, so the product list is fetched the same way whether or not a user
        // is logged in.
        try {
            HttpRequest request = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/get_products")
                    .build();
            request.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.debug("====result=="+result);
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        // On code 0 the list of ProductEntity is passed on as parsed, with no
                        // filtering or sorting here.
                        GsonProduct entity = JsonUtils.parseObject(result, GsonProduct.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                callback.onSuccess(entity.getData());
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /*
     * 验证是否为付费用户
     */
    public static void checkOrder(String token, int userId, final RequestCallback<String> callback) {
        // Token and user_id are both sent unconditionally, with no check on either value.
        try {
            HttpRequest httpRequest = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/check_order")
                    .addParam("token", token)
                    .addParam("user_id", userId+"")
                    .build();
            httpRequest.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.debug("====result=="+result);
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        BaseResult entity = JsonUtils.parseObject(result, BaseResult.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                // Code 0 hands the caller the raw JSON body instead of a parsed
                                // object, so any fields beyond code and msg must be read by the
                                // caller; a non-zero code goes to onError.
                                callback.onSuccess(result);
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /*
     * 创建订单
     * user_id
     * product_id 商品id
     * pay_type 支付方法
     */
    public static void createOrder(String token, int userId, int productId, String payType, final RequestCallback<OrderEntity> callback) {
        // Reads the channel and version name from the application context; a failing lookup throws
        // into the catch below before any request exists.
        try {
            String channel= ChannelUtils.getChannel(AppContextUtils.getContext());
            String version= AppInfoUtils.getVersionName(AppContextUtils.getContext());
            String source=channel+"-"+version+"-qbswxl-android";
            // The order request carries token, user id, product id, payment type and the install
            // channel; payType is passed as given, with no check against any set of values.
            HttpRequest httpRequest = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/create_order")
                    .addParam("token", token)
                    .addParam("user_id", userId+"")
                    .addParam("product_id", productId+"")
                    .addParam("pay_type",payType)
                    .addParam("channel",ChannelUtils.getChannel(AppContextUtils.getContext()))
                    .build();
            // Logs the payment type before the request is executed, so it appears even if sending
            // then fails.
            LogUtils.debug("====pay_type=="+payType);
            httpRequest.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.debug("====result=="+result);
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        GsonOrder entity = JsonUtils.parseObject(result, GsonOrder.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                // On code 0 the OrderEntity in the reply data is returned for the
                                // caller to continue with payment handling.
                                callback.onSuccess(entity.getData());
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /*
     * 注销
     * user_id
     */
    public static void logout(String token, int userId, final RequestCallback<String> callback) {
        // Only sends the logout request and reports the result; nothing stored on the client is
        // cleared here.
        try {
            HttpRequest httpRequest = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/login_out")
                    .addParam("token", token)
                    .addParam("user_id", userId+"")
                    .build();
            httpRequest.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.debug("====result=="+result);
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        BaseResult entity = JsonUtils.parseObject(result, BaseResult.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                // As in checkOrder, success returns the raw body rather than a
                                // parsed object.
                                callback.onSuccess(result);
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    // Closes the reply path after the success or error report above.
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /**
     * 记录分享或点赞
     * user_id
     * type
     */
    public static void savePraise(String token,int userId,int type, final RequestCallback<String> callback) {
        // type is sent as a number with no range check here; the token and user_id are also sent
        // as given.
        try {
            HttpRequest httpRequest = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/save_share_praise")
                    .addParam("token", token)
                    .addParam("user_id", userId+"")
                    .addParam("type", type+"")
                    .build();
            httpRequest.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.debug("====result=="+result);
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        BaseResult entity = JsonUtils.parseObject(result, BaseResult.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                // Success passes back the raw reply body, leaving any further
                                // reading to the caller.
                                callback.onSuccess(result);
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }

    /**
     * 保存通关记录
     * user_id
     * checkpoint_id 关卡id
     */
    public static void saveCheckpointPass(String token,int userId,int checkpointId, final RequestCallback<String> callback) {
        // Records one checkpoint id for the given user. Calling it twice for the same checkpoint
        // sends two identical requests, because nothing here keeps track of what was already
        // saved.
        try {
            HttpRequest httpRequest = new HttpRequestBuilder()
                    .setBaseUrl("http://m.app.example/")
                    .setPath("/index.php/thinktrain/Index/save_pass")
                    .addParam("token", token)
                    .addParam("user_id", userId+"")
                    .addParam("checkpoint_id", checkpointId+"")
                    .build();
            httpRequest.execute(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.debug("====result=="+result);
                    if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                        BaseResult entity = JsonUtils.parseObject(result, BaseResult.class);
                        if (entity != null) {
                            if (entity.getCode() == 0) {
                                // On code 0 the raw body goes to onSuccess; any non-zero code
                                // reaches onError as code:message, so the caller must decide
                                // whether to retry.
                                callback.onSuccess(result);
                            } else {
                                callback.onError(entity.getCode() + ":" + entity.getMsg());
                            }
                        } else {
                            callback.onError("错误码：" + 10001);
                        }
                    } else {
                        callback.onError("错误码：" + 10000);
                    }
                    // Final onComplete for the reply path, matching the ones in onFailure, onError
                    // and the catch block, so every exit from this method ends with completion.
                    callback.onComplete();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    LogUtils.debug(strMsg);
                    callback.onError(strMsg + ":" + errorNo);
                    callback.onComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.debug(errorMsg);
                    callback.onError(errorMsg);
                    callback.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            callback.onComplete();
        }
    }
}
