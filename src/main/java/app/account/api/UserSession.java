/*
 * Contract for the logged-in user's session: saving and restoring uid, sid, name and icon,
 * answering whether a user is logged in, and storing the bound phone number.
 */
package app.account.api;

import com.meta.android.mpg.account.model.UserInfo;

public interface UserSession {



  /**
   * 更新保存APP的用户
   */
  void saveUserSession(String uid, String sid, String userName, String userIcon);

  /**
   * 用户是否登录
   */
  boolean isLoggedIn();

  UserInfo getUserInfo();

  /**
   * 获取uid
   */
  String getUid();

  /**
   * 获取sid
   */
  String getSid();

  /**
   * 获取username
   */
  String getUserName();

  /**
   * 获取用户头像
   */
  String getUserIcon();


  /**
   * 从持久化登录中恢复本地用户信息
   */
  boolean restoreFromJson(String stateStr);

  /**
   * 获取绑定的手机号
   */
  String getPhone();


  /**
   * 设置绑定的手机号
   */
  void setPhone(String phone);
}
