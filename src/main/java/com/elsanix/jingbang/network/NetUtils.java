/*
 * Gives a shared NetUtils, created on first use by getNetUtils. It is a MOKHttpUtils set up to
 * parse replies into BaseBean and to send requests by POST with the three 10000L settings.
 */
package com.elsanix.jingbang.network;

import com.lidroid.mutils.network.MOKHttpUtils;
import com.lidroid.mutils.network.NetMethod;
import com.elsanix.jingbang.beans.BaseBean;

public class NetUtils extends MOKHttpUtils<BaseBean> {
   private static NetUtils netUtils;

   public static NetUtils getNetUtils() {
      if (netUtils == null)
         netUtils = new NetUtils();
      return netUtils;
   }

   public NetUtils() {
      super(BaseBean.class, NetMethod.POST, 10000L, 10000L, 10000L);
   }
}
