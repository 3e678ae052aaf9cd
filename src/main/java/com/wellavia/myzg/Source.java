/*
 * Implements SdkInterface by turning its callbacks into FDPay and FDUser calls. The payment,
 * enter-game and level-up callbacks rebuild role data from values stored under SDCard keys such as
 * ServerNo, RoleName and Level; for payment these are combined with the amount and product from
 * the result map. The two before hooks that return a map return null, and loginBefore starts the
 * FDUser login. The remaining callbacks either only log or delegate to FDUser, with exit and
 * logout depending on what isSupport reports.
 */
package com.wellavia.myzg;

import android.content.DialogInterface;
import android.util.Log;

import com.bridevan.sdk.PayParams;
import com.bridevan.sdk.UserExtraData;
import com.bridevan.sdk.plugin.FDPay;
import com.bridevan.sdk.plugin.FDUser;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import lyn.com.sdklib.DexUtil;
import lyn.com.sdklib.SDCard;
import lyn.com.sdklib.SdkInterface;

public class Source implements SdkInterface {

    private final static String TAG = "Source";

    @Override
    public void callPay(String params) {

        Log.e(TAG, "callPay");

    }

    @Override
    public void callPayAfter(Map<String, String> result, String cbUrl) {

        Log.e(TAG, "callPayAfter");

        // Only PayMoney, ProductID and ProductName are read from result; any other entries in the
        // map are ignored.
        String PayMoney = result.get("PayMoney");
        String ProductID = result.get("ProductID");
        String ProductName = result.get("ProductName");

        String ServerNo = SDCard.getString("ServerNo");
        String ServerName = SDCard.getString("ServerName");
        String RoleName = SDCard.getString("RoleName");
        String GRoleID = SDCard.getString("GRoleID");
        String Level = SDCard.getString("Level");
        String VIP = SDCard.getString("VIP");


        // PayMoney must be a whole-number string: "6" becomes 600 fen, while "6.5" or a missing
        // value makes parseInt throw before any order is placed. Amounts above 21474836 exceed int
        // range after the multiplication.
        int price = Integer.parseInt(PayMoney) * 100;

        PayParams payParams = new PayParams();
        payParams.setBuyNum(1);  //购买数量
        payParams.setCoinNum(0);
        // cbUrl is used only here, handed to the order as its extension.
        payParams.setExtension(cbUrl);
        payParams.setPrice(price);  // 购买的价格，以分为单位
        payParams.setProductId(ProductID); //购买商品的id
        payParams.setProductName(ProductName); //购买商品的名称
        payParams.setProductDesc(ProductName); //商品描述
        payParams.setRoleId(GRoleID);
        // Level is parsed like PayMoney, so a non-numeric stored level also throws before the
        // order is sent.
        payParams.setRoleLevel(Integer.parseInt(Level));
        payParams.setRoleName(RoleName);
        payParams.setServerId(ServerNo);
        payParams.setServerName(ServerName);
        payParams.setVip(VIP);

        FDPay.getInstance().orderAndPay(payParams);
    }

    @Override
    public Map<String, String> callPayBefore() {

        Log.e(TAG, "callPayBefore");
        // Returns null rather than a map; initBefore does the same.
        return null;
    }

    @Override
    public void enterGameAfter(Map<String, String> result, String cbUrl) {
        String ServerNo = SDCard.getString("ServerNo");
        String ServerName = SDCard.getString("ServerName");
        String RoleName = SDCard.getString("RoleName");
        String GRoleID = SDCard.getString("GRoleID");
        String Level = SDCard.getString("Level");
        String VIP = SDCard.getString("VIP");
        String GroupID = SDCard.getString("GroupID");

        UserExtraData extraData = new UserExtraData();
        Log.d("Source", "enterGameAfter" + ServerNo);
        Log.d("Source", "enterGameAfter" + VIP);


        // A parse error for ServerNo or VIP lands in the catch, which prints the trace and skips
        // the submission.
        try {
            //玩家角色ID
            extraData.setRoleID(GRoleID);
            // This record uses type 3; levelAfter submits the same fields with type 4.
            extraData.setDataType(3);
            extraData.setMoneyNum(1);
            //玩家角色等级
            extraData.setRoleLevel(Level);
            //玩家角色名称
            extraData.setRoleName(RoleName);
            //玩家服务器ID
            extraData.setServerID(Integer.parseInt(ServerNo));
            //玩家服务器名称
            extraData.setServerName(ServerName);
            extraData.setUnionName(GroupID);
            //玩家vip等级
            extraData.setVipLv(Integer.parseInt(VIP));
            //玩家创建角色的时间
            extraData.setCreateTime(0);
            //提交数据给SDK接口
            FDUser.getInstance().submitExtraData(extraData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void exitApp() {

        Log.e(TAG, "exitApp");
        // When the channel reports no exit support, a local confirm dialog is shown instead of
        // calling FDUser.exit, and the method returns early.
        if (!FDUser.getInstance().isSupport("exit")) {
            DexUtil.showConfirmDialog("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // System.exit(0) ends the process from inside the click handler passed to
                    // showConfirmDialog.
                    System.exit(0);
                    DexUtil.getSdkManagerInstance().getActivity().finish();
                    dialog.dismiss();

                }
            }, "取消");
            return;
        }

        FDUser.getInstance().exit();
    }

    @Override
    public void initAfter(Map<String, String> result, ExecutorService executorService) {

        Log.e(TAG, "initAfter");
    }

    @Override
    public Map<String, String> initBefore() {

        Log.e(TAG, "initBefore");
        return null;
    }

    @Override
    public void levelAfter(Map<String, String> result, String cbUrl) {

        String ServerNo = SDCard.getString("ServerNo");
        String ServerName = SDCard.getString("ServerName");
        String RoleName = SDCard.getString("RoleName");
        String GRoleID = SDCard.getString("GRoleID");
        String Level = SDCard.getString("Level");
        String VIP = SDCard.getString("VIP");
        String GroupID = SDCard.getString("GroupID");

        UserExtraData extraData = new UserExtraData();
        //玩家角色ID
        extraData.setRoleID(GRoleID);
        // Same record as enterGameAfter but without a try block, so a non-numeric ServerNo or VIP
        // propagates NumberFormatException to the caller.
        extraData.setDataType(4);
        extraData.setMoneyNum(1);
        //玩家角色等级
        extraData.setRoleLevel(Level);
        //玩家角色名称
        extraData.setRoleName(RoleName);
        //玩家服务器ID
        extraData.setServerID(Integer.parseInt(ServerNo));
        //玩家服务器名称
        extraData.setServerName(ServerName);
        extraData.setUnionName(GroupID);
        //玩家vip等级
        extraData.setVipLv(Integer.parseInt(VIP));
        //玩家创建角色的时间
        extraData.setCreateTime(0);
        //提交数据给SDK接口
        FDUser.getInstance().submitExtraData(extraData);
    }

    @Override
    public void loginBefore() {

        Log.e(TAG, "loginBefore");
        // loginBefore starts the FDUser login; loginFail and loginSuccess below only log.
        FDUser.getInstance().login();
    }

    @Override
    public void loginFail(String result) {
        Log.e(TAG, "登录失败" + result);

    }

    @Override
    public void loginSuccess(String result) {
        Log.e(TAG, "登录成功" + result);
    }

    @Override
    public void logout() {

        // If the channel does not report logout support, this call does nothing.
        if (FDUser.getInstance().isSupport("logout")) {
            FDUser.getInstance().logout();
        }
    }

}
