/*
 * Holds shared display option sets for Universal Image Loader and a signature string constant. All
 * three option sets are built when the class first loads, so the rounding radius is read from
 * resources at that moment.
 */
package com.elsanix.jingbang.utils;

import com.lidroid.mutils.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elsanix.jingbang.R;

public class MyConfig {

    /**
     * Circular avatars: default_head stands in while loading, for an empty URI and on failure, and
     * images are cached in memory and on disk.
     */
    public static DisplayImageOptions optionsRound = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
            .showImageOnFail(R.drawable.default_head).cacheInMemory(true).cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer()).build();

    /**
     * Banner images with corners rounded by the dm040 dimension; hotel_banner covers the loading,
     * empty and failed cases.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.hotel_banner).showImageForEmptyUri(R.drawable.hotel_banner)
            .showImageOnFail(R.drawable.hotel_banner).cacheInMemory(true).cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(Utils.getUtils().getDimen(R.dimen.dm040))).build();

    /**
     * Same placeholders and caching as options, but drawn with the loader's default displayer, so
     * the corners stay square.
     */
    public static DisplayImageOptions fangxing = new DisplayImageOptions.Builder().showStubImage(R.drawable.hotel_banner).showImageForEmptyUri(R.drawable.hotel_banner)
            .showImageOnFail(R.drawable.hotel_banner).cacheInMemory(true).cacheOnDisc(true).build();
    
    /**
     * SIGN 签名
     */
    public static final String SIGN = "308202c1308201a9a00302010202047f360ae1300d06092a864886f70d01010b05003011310f300d06035504031306626561757479301e170d3136303130373032343535395a170d3430313233313032343535395a3011310f300d0603550403130662656175747930820122300d06092a864886f70d01010105000382010f003082010a02820101008b2128bde89cdb8ede9c081ede9fd30a1115e6fc2552a710ac15f400548e09664dfa29878a4f4c798de6fba873d3436178670b3035dc148d3340b1fd650dfa9a33acff8754df8a237be1516b1d1a506260498fff94b009cb90da0f11be29fd81e9d7bcddd5961bd6717949141e9d168c6be01c952b57de12cb798849b10860c8e53d17f898e5b7f81057015daecaaea257f5d441efd75c17bd63fed0ac2a5eea8e6c0b8fad2d58725ad58e1bee160a2cf0134425cc57a45f68d2fd2eb64a8067f5ea4ce90a50f73d3503fd85878d22fc9c2e6a0cdf0586e4afe05149dfde4e4a570f34c7da06299a785413a778a4fba9feea6ff167501620c19b711950ebb9ab0203010001a321301f301d0603551d0e0416041477c8930b02291c2fbf2610997a9d206fe32fb9b5300d06092a864886f70d01010b0500038201010043f3b10c41a9c8a7499f7692257dc6365e9c5be645b545afd77c025246cffe91ddce503a775b818acbc6fce87e20b2dd883e4ce77cb9726e71025cf055c0f713d56b142d6731a1fa6b3a9140ade68ff7dfed0ee777e90aada7306bbac4486e6f9a0f70cd4c8fce78f86bbb7feb9aa239f9031c279705382dc68f0dcc33140e4e75263c95df2f0b1ada08f5e159a390c3be63ff633a389f628ae2d41e087bcc5daa032d35eb147ac9684d2908877904ce2097b98aaab9d902a68133b9e5393d8afb38c0af3eecec1a7126802ab7d3c17db85223d8a14bca203f9dfedd9dc7ba29b175b727d58a2263ca3311c2bd15f9dfa23481b4dc09cd41a2a6713562602c58";
}
