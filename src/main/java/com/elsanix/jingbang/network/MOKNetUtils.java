package com.elsanix.jingbang.network;

import com.lidroid.mutils.network.MOKHttpUtils;
import com.lidroid.mutils.network.NetMethod;
import com.elsanix.jingbang.beans.BaseBean;

/**
 * The shared instance is created lazily without locking, so it must be first reached from one
 * thread.
 */
public class MOKNetUtils extends MOKHttpUtils<BaseBean> {
   private static MOKNetUtils netUtils;

   public static MOKNetUtils getNetUtils() {
      if (netUtils == null)
         netUtils = new MOKNetUtils();
      return netUtils;
   }

   public MOKNetUtils() {
      // POST requests, with the three time limits all set to 10000 ms.
      super(BaseBean.class, NetMethod.POST, 10000L, 10000L, 10000L);
   }
}
