/*
 * Holds one home-list entry as mutable fields with plain getters and setters, and lets it cross
 * Android component boundaries through Parcelable. Only six fields travel through a Parcel.
 * writeToParcel writes id, fileTime, title, fileUrl, authorName and coverImgOne in that order, and
 * CREATOR reads them back in the same order into a fresh instance made by the no-arg constructor.
 * Every other field, such as isAd, hasClick, totalPage or the ad and image strings, comes back at
 * its Java default of null, false or 0. toString prints every field.
 */
package com.elsanix.jingbang.beans;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页列表bean
 */
@SuppressLint("ParcelCreator")
public class HomeResultListBean implements Parcelable {

    public String getTitleDesc() {
        return titleDesc;
    }

    public void setTitleDesc(String titleDesc) {
        this.titleDesc = titleDesc;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes while booleans and numbers are not. A null title
        // prints as title='null' and an empty one as title='', so a stored string "null" prints
        // the same as a real null.
        return "HomeResultListBean{" +
                "clientStyle='" + clientStyle + '\'' +
                ", hasClick=" + hasClick +
                ", isAd=" + isAd +
                ", adIsDefaultOrAd='" + adIsDefaultOrAd + '\'' +
                ", adLink='" + adLink + '\'' +
                ", adPositionId='" + adPositionId + '\'' +
                ", id='" + id + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", type='" + type + '\'' +
                ", label='" + label + '\'' +
                ", title='" + title + '\'' +
                ", browseNum='" + browseNum + '\'' +
                ", collectNum='" + collectNum + '\'' +
                ", commentCount='" + commentCount + '\'' +
                ", clickNum='" + clickNum + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", coverImgOne='" + coverImgOne + '\'' +
                ", coverImgTwo='" + coverImgTwo + '\'' +
                ", coverImgThree='" + coverImgThree + '\'' +
                ", fileTime='" + fileTime + '\'' +
                ", clientReleaseTime=" + clientReleaseTime +
                ", authorName='" + authorName + '\'' +
                ", totalPage=" + totalPage +
                ", pageSize=" + pageSize +
                ", titleDesc='" + titleDesc + '\'' +
                ", imgUrl2='" + imgUrl2 + '\'' +
                ", articleType='" + articleType + '\'' +
                ", imgUrl3='" + imgUrl3 + '\'' +
                ", browseCount='" + browseCount + '\'' +
                ", imgUrl1='" + imgUrl1 + '\'' +
                ", articleId='" + articleId + '\'' +
                ", listSwitch='" + listSwitch + '\'' +
                ", homeSwitch='" + homeSwitch + '\'' +
                ", stu=" + stu +
                '}';
    }

    /**
     * Not parceled, so it is lost when an instance is passed through a Parcel.
     */
    private String titleDesc;



    public boolean isAd() {
        return isAd;
    }

    /**
     * The boolean uses isAd()/setAd(boolean), so bean-style tools see a property named ad, while
     * toString labels it isAd.
     */
    public void setAd(boolean ad) {
        isAd = ad;
    }

    /**
     * false by default and not parceled, so an entry marked true arrives as false on the other
     * side of a Parcel.
     */
    private boolean isAd;

    public String getImgUrl2() {
        return imgUrl2;
    }

    public void setImgUrl2(String imgUrl2) {
        this.imgUrl2 = imgUrl2;
    }

    private String imgUrl2;

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    private String articleType;

    public String getImgUrl3() {
        return imgUrl3;
    }

    public void setImgUrl3(String imgUrl3) {
        this.imgUrl3 = imgUrl3;
    }

    private String imgUrl3;

    public String getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(String browseCount) {
        this.browseCount = browseCount;
    }

    private String browseCount;

    public String getImgUrl1() {
        return imgUrl1;
    }

    public void setImgUrl1(String imgUrl1) {
        this.imgUrl1 = imgUrl1;
    }

    private String imgUrl1;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    private String articleId;

    public String getCollectNum() {

        return collectNum;
    }

    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    private String collectNum;
    /**
     * createFromParcel uses this constructor and then fills the six parceled fields through
     * setters, so removing it breaks unparceling.
     */
    public HomeResultListBean(){}
    /**
     * Sets exactly the six fields that writeToParcel writes, so an instance built here survives a
     * Parcel round trip unchanged. The argument order differs from the parcel order, which is id,
     * fileTime, title, fileUrl, authorName, coverImgOne.
     */
    public HomeResultListBean(String fileUrl, String title, String id,String fileTime,String authorName,String coverImgOne) {
        this.fileUrl = fileUrl;
        this.title = title;
        this.id = id;
        this.fileTime=fileTime;
        this.authorName=authorName;
        this.coverImgOne=coverImgOne;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }



    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    private String clientStyle;
    private boolean hasClick;

    public String getAdIsDefaultOrAd() {
        return adIsDefaultOrAd;
    }

    public void setAdIsDefaultOrAd(String adIsDefaultOrAd) {
        this.adIsDefaultOrAd = adIsDefaultOrAd;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    public void setAdPositionId(String adPositionId) {
        this.adPositionId = adPositionId;
    }

    private String adIsDefaultOrAd;
    private String adLink;
    private String adPositionId;

    public String getListSwitch() {
        return listSwitch;
    }

    public void setListSwitch(String listSwitch) {
        this.listSwitch = listSwitch;
    }

    public String getHomeSwitch() {
        return homeSwitch;
    }

    public void setHomeSwitch(String homeSwitch) {
        this.homeSwitch = homeSwitch;
    }

    private String listSwitch;

    private String homeSwitch;


    public String getClickNum() {
        return clickNum;
    }

    public void setClickNum(String clickNum) {
        this.clickNum = clickNum;
    }

    private String clickNum;

    private String commentCount;



    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    private String fileUrl;
    /**
     * totalPage and pageSize are ints that default to 0, and neither is parceled.
     */
    private int totalPage;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    private int pageSize;

    public String getClientStyle() {
        return clientStyle;
    }

    public void setClientStyle(String clientStyle) {
        this.clientStyle = clientStyle;
    }

    public boolean isHasClick() {
        return hasClick;
    }

    public void setHasClick(boolean hasClick) {
        this.hasClick = hasClick;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrowseNum() {
        return browseNum;
    }

    public void setBrowseNum(String browseNum) {
        this.browseNum = browseNum;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getCoverImgOne() {
        return coverImgOne;
    }

    public void setCoverImgOne(String coverImgOne) {
        this.coverImgOne = coverImgOne;
    }

    public String getCoverImgTwo() {
        return coverImgTwo;
    }

    public void setCoverImgTwo(String coverImgTwo) {
        this.coverImgTwo = coverImgTwo;
    }

    public String getCoverImgThree() {
        return coverImgThree;
    }

    public void setCoverImgThree(String coverImgThree) {
        this.coverImgThree = coverImgThree;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStu() {
        return stu;
    }

    public void setStu(int stu) {
        this.stu = stu;
    }

    private String type;
    private String label;
    private String id;
    private String title;
    private String browseNum;
    private String coverImg;
    private String coverImgOne;
    private String coverImgTwo;
    private String coverImgThree;
    /**
     * An int defaulting to 0; it appears in toString but is not written to the Parcel.
     */
    private int stu;
    public long getClientReleaseTime() {
        return clientReleaseTime;
    }

    public void setClientReleaseTime(long clientReleaseTime) {
        this.clientReleaseTime = clientReleaseTime;
    }

    /**
     * A long defaulting to 0, and not parceled.
     */
    private long clientReleaseTime;
    private String fileTime;
    private String authorName;




    /**
     * Returns 0 because writeToParcel writes only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings in a fixed order. createFromParcel must read the same fields in the same
     * order, or values land in the wrong fields. For example, an entry with id "7", title "t" and
     * isAd true comes back with id "7", title "t" and isAd false. flags is not consulted. Adding a
     * field to the parcel means adding a write here and a matching read at the same position in
     * CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.fileTime);
        dest.writeString(this.title);
        dest.writeString(this.fileUrl);
        dest.writeString(this.authorName);
        dest.writeString(this.coverImgOne);
    }

    public static final Creator<HomeResultListBean> CREATOR = new Creator<HomeResultListBean>() {
        @Override
        public HomeResultListBean createFromParcel(Parcel source) {
            // Reads in the sequence writeToParcel wrote: id, fileTime, title, fileUrl, authorName,
            // coverImgOne.
            HomeResultListBean bean = new HomeResultListBean();
            bean.setId(source.readString());
            bean.setFileTime(source.readString());
            bean.setTitle(source.readString());
            bean.setFileUrl(source.readString());
            bean.setAuthorName(source.readString());
            bean.setCoverImgOne(source.readString());
            return bean;
        }

        @Override
        public HomeResultListBean[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new HomeResultListBean[size];
        }
    };
}
