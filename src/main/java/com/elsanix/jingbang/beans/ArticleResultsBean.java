/*
 * Holds one paged article response as a tree of plain Java objects. ArticleResultsBean carries an
 * int success code, an errorMsg string and a DataBean; DataBean carries page counters and a List
 * of ResultsBean; each ResultsBean is one article record. No method computes or checks anything,
 * because every accessor only reads or writes its own field, so any meaning of success, the
 * counters or the status strings lives in the calling code. All three classes implement
 * Serializable and declare no serialVersionUID, so the JVM derives one from each class's
 * structure, and adding, removing or retyping a field makes older serialized data fail with
 * InvalidClassException.
 */
package com.elsanix.jingbang.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 文章实体类
 */
public class ArticleResultsBean implements Serializable {

    /**
     * A primitive int, so it reads 0 until setSuccess is called; a response that was never filled
     * in cannot be told apart from one whose code really was 0.
     */
    private int success;
    /**
     * Null unless set. Nothing here ties it to success, so callers have to check each one on its
     * own.
     */
    private String errorMsg;
    /**
     * Null until setData is called. getData returns the same DataBean instance that was stored, so
     * changes made through it are seen by every holder of this response.
     */
    private DataBean data;


    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Paging wrapper around one page of articles. Serializable like the outer class and
     * ResultsBean, so a whole result can be passed through Java serialization.
     */
    public static class DataBean implements Serializable {

        /**
         * The four paging values are strings, so any arithmetic needs parsing first. For example,
         * Integer.parseInt(totalPage) gives 5 for "5", but throws NumberFormatException for null
         * or a non-numeric string.
         */
        private String pageNo;
        private String totalPage;
        private String pageSize;
        private String totalRecord;
        /**
         * Null until setResults is called. getResults returns the stored list itself rather than a
         * copy, so adding to it or removing from it changes this DataBean. Code that loops over it
         * has to handle null as well as an empty list.
         */
        private List<ResultsBean> results;

        public String getPageNo() {
            return pageNo;
        }

        public void setPageNo(String pageNo) {
            this.pageNo = pageNo;
        }

        public String getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(String totalPage) {
            this.totalPage = totalPage;
        }

        public String getPageSize() {
            return pageSize;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public String getTotalRecord() {
            return totalRecord;
        }

        public void setTotalRecord(String totalRecord) {
            this.totalRecord = totalRecord;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        /**
         * One article record. Fields and accessors are interleaved in no set order. Each accessor
         * is a plain read or write of a single field, so this class keeps no two fields in step.
         */
        public static class ResultsBean implements Serializable {
            /**
             * delStatus and backDelStatus are two separate strings; setting one leaves the other
             * unchanged.
             */
            private String delStatus;

            public String getAid() {
                return aid;
            }

            public void setAid(String aid) {
                this.aid = aid;
            }

            private String aid;
            /**
             * The only timestamp held as a long; auditTime, regtime, fileTime, readTime and
             * createdTime are strings. It is 0 when never set, so a 0 here can mean the value is
             * missing.
             */
            private long clientReleaseTime;

            public long getClientReleaseTime() {
                return clientReleaseTime;
            }

            public void setClientReleaseTime(long clientReleaseTime) {
                this.clientReleaseTime = clientReleaseTime;
            }

            /**
             * Starts false on every new record, so unlike most fields here it is never null. As a
             * plain non-transient field, it is written and restored with the rest of the record
             * under Java serialization.
             */
            private boolean hasClick = false;

            public String getBrandId() {
                return brandId;
            }

            public void setBrandId(String brandId) {
                this.brandId = brandId;
            }

            public String getTypea() {
                return typea;
            }

            public void setTypea(String typea) {
                this.typea = typea;
            }

            /**
             * typea, type, typeof, fileType, articleType and subjectionType are separate fields
             * with no shared logic; changing one does not affect the others.
             */
            private String typea;
            private String brandId;

            public String getDelStatus() {
                return delStatus;
            }

            public void setDelStatus(String delStatus) {
                this.delStatus = delStatus;
            }

            public String getAuditTime() {
                return auditTime;
            }

            public void setAuditTime(String auditTime) {
                this.auditTime = auditTime;
            }

            public String getFileType() {
                return fileType;
            }

            public void setFileType(String fileType) {
                this.fileType = fileType;
            }

            private String fileType;
            private String headImg;
            /**
             * Explicitly null, so a record carries no GuangGaoBean until setAdData is called.
             * Serializing a record whose adData is set succeeds only if that object's class is
             * itself Serializable; otherwise writeObject throws NotSerializableException.
             */
            private GuangGaoBean adData = null;

            public boolean isHasClick() {
                return hasClick;
            }

            public void setHasClick(boolean hasClick) {
                this.hasClick = hasClick;
            }

            public GuangGaoBean getAdData() {
                return adData;
            }

            public void setAdData(GuangGaoBean adData) {
                this.adData = adData;
            }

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

            /**
             * listSwitch and homeSwitch are free-form strings; nothing in this class checks or
             * limits their values.
             */
            private String listSwitch;

            private String homeSwitch;

            public String getRegtime() {
                return regtime;
            }

            public void setRegtime(String regtime) {
                this.regtime = regtime;
            }

            private String regtime;

            public String getHeadImg() {
                return headImg;
            }

            public void setHeadImg(String headImg) {
                this.headImg = headImg;
            }

            public String getAnum() {
                return anum;
            }

            public void setAnum(String anum) {
                this.anum = anum;
            }

            public String getInformNum() {
                return informNum;
            }

            public void setInformNum(String informNum) {
                this.informNum = informNum;
            }

            public String getOneArticleNum() {
                return oneArticleNum;
            }

            public void setOneArticleNum(String oneArticleNum) {
                this.oneArticleNum = oneArticleNum;
            }

            /**
             * The counters oneArticleNum, anum, informNum, browseNum, clickNum, praiseNum,
             * collectNum, shareNum, attentionNumber and commentCount are all strings. Compared as
             * strings, "10" sorts before "9", so parse them before comparing or summing.
             */
            private String oneArticleNum;
            private String anum;
            private String informNum;
            private String auditTime;
            private String authorName;

            public String getAuthorName() {
                return authorName;
            }

            public void setAuthorName(String authorName) {
                this.authorName = authorName;
            }

            /**
             * authorId, authorName and authorLoginName are independent strings; setting one does
             * not fill or check the others.
             */
            private String authorId;
            /**
             * id and aid are distinct fields; nothing here copies one into the other.
             */
            private String id;
            private String code;
            private String bandUrl;
            private String browseNum;

            public String getCoverImgOne() {
                return coverImgOne;
            }

            public void setCoverImgOne(String coverImgOne) {
                this.coverImgOne = coverImgOne;
            }

            public String getPraiseNum() {
                return praiseNum;
            }

            public void setPraiseNum(String praiseNum) {
                this.praiseNum = praiseNum;
            }

            public String getFileTime() {
                return fileTime;
            }

            public void setFileTime(String fileTime) {
                this.fileTime = fileTime;
            }

            public String getReadTime() {
                return readTime;
            }

            public void setReadTime(String readTime) {
                this.readTime = readTime;
            }

            /**
             * Plain string fields with no validation, each null until its setter runs. Expect null
             * from every getter in this class except isHasClick, getClientReleaseTime and
             * getCommentNum, which return primitives.
             */
            private String content;
            private String title;
            /**
             * coverImgOne, coverImgTwo and coverImgThree are three independent slots; nothing
             * requires an earlier one to be filled before a later one.
             */
            private String coverImgOne;
            private String coverImgTwo;
            private String coverImgThree;
            private String digest;
            private String clickNum;
            private String clientStyle;
            private String fileUrl;
            private String fileTime;
            /**
             * programaIds and videoProgramaIds are single strings, not lists; splitting them into
             * separate ids is left to callers.
             */
            private String programaIds;
            private String readTime;
            private String typeof;
            private String auditFailReason;
            private String label;
            private String delReason;
            private String auditStatus;
            private String praiseNum;
            private String remark;
            private String backDelStatus;
            private String collectNum;
            private String commentCount;
            private String videoProgramaIds;

            /**
             * subjection, subjectionId and subjectionType are set and read separately, so keeping
             * them consistent is up to whoever fills the record.
             */
            private String subjection;
            private String subjectionId;

            private String authorLoginName;

            public String getArticleType() {
                return articleType;
            }

            public void setArticleType(String articleType) {
                this.articleType = articleType;
            }

            private String articleType;

            /**
             * createdTime is a string while clientReleaseTime is a long, so comparing the two
             * needs a conversion chosen by the caller.
             */
            private String createdTime;
            private String serializedigest;

            public String getCreatedTime() {
                return createdTime;
            }

            public void setCreatedTime(String createdTime) {
                this.createdTime = createdTime;
            }

            public String getSerializedigest() {
                return serializedigest;
            }

            public void setSerializedigest(String serializedigest) {
                this.serializedigest = serializedigest;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getKeyword() {
                return keyword;
            }

            public void setKeyword(String keyword) {
                this.keyword = keyword;
            }

            private String keyword;

            public String getBandUrl() {
                return bandUrl;
            }

            public void setBandUrl(String bandUrl) {
                this.bandUrl = bandUrl;
            }

            public String getSubjection() {
                return subjection;
            }

            public void setSubjection(String subjection) {
                this.subjection = subjection;
            }

            public String getAuthorLoginName() {
                return authorLoginName;
            }

            public void setAuthorLoginName(String authorLoginName) {
                this.authorLoginName = authorLoginName;
            }

            private String subjectionType;
            private String type;
            private String shareNum;

            public String getAttentionNumber() {
                return attentionNumber;
            }

            public void setAttentionNumber(String attentionNumber) {
                this.attentionNumber = attentionNumber;
            }

            private String attentionNumber;

            public String getSerializetitle() {
                return serializetitle;
            }

            public void setSerializetitle(String serializetitle) {
                this.serializetitle = serializetitle;
            }

            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            private String serializetitle;
            private String sign;

            public String getSubjectionType() {
                return subjectionType;
            }

            public void setSubjectionType(String subjectionType) {
                this.subjectionType = subjectionType;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getShareNum() {
                return shareNum;
            }

            public void setShareNum(String shareNum) {
                this.shareNum = shareNum;
            }

            public String getSubjectionId() {
                return subjectionId;
            }

            public void setSubjectionId(String subjectionId) {
                this.subjectionId = subjectionId;
            }

            public String getCommentCount() {
                return commentCount;
            }

            public void setCommentCount(String commentCount) {
                this.commentCount = commentCount;
            }

            public String getCoverImgThree() {
                return coverImgThree;
            }

            public void setCoverImgThree(String coverImgThree) {
                this.coverImgThree = coverImgThree;
            }

            public String getVideoProgramaIds() {
                return videoProgramaIds;
            }

            public void setVideoProgramaIds(String videoProgramaIds) {
                this.videoProgramaIds = videoProgramaIds;
            }


            public String getBackDelStatus() {
                return backDelStatus;
            }

            public void setBackDelStatus(String backDelStatus) {
                this.backDelStatus = backDelStatus;
            }

            public String getCollectNum() {
                return collectNum;
            }

            public void setCollectNum(String collectNum) {
                this.collectNum = collectNum;
            }

            /**
             * Returns the int commentNum, which is a separate field from the string commentCount.
             * Setting one never updates the other, so code that shows a count must use one of them
             * consistently.
             */
            public int getCommentNum() {
                return commentNum;
            }

            public void setCommentNum(int commentNum) {
                this.commentNum = commentNum;
            }

            /**
             * A primitive, so it is 0 until set.
             */
            private int commentNum;

            public String getTypeof() {
                return typeof;
            }

            public void setTypeof(String typeof) {
                this.typeof = typeof;
            }

            public String getAuditFailReason() {
                return auditFailReason;
            }

            public void setAuditFailReason(String auditFailReason) {
                this.auditFailReason = auditFailReason;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getDelReason() {
                return delReason;
            }

            public void setDelReason(String delReason) {
                this.delReason = delReason;
            }

            public String getAuditStatus() {
                return auditStatus;
            }

            public void setAuditStatus(String auditStatus) {
                this.auditStatus = auditStatus;
            }

            public String getBrowseNum() {
                return browseNum;
            }

            public void setBrowseNum(String browseNum) {
                this.browseNum = browseNum;
            }

            public String getClickNum() {
                return clickNum;
            }

            public void setClickNum(String clickNum) {
                this.clickNum = clickNum;
            }

            public String getClientStyle() {
                return clientStyle;
            }

            public void setClientStyle(String clientStyle) {
                this.clientStyle = clientStyle;
            }

            public String getAuthorId() {
                return authorId;
            }

            public void setAuthorId(String authorId) {
                this.authorId = authorId;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getDigest() {
                return digest;
            }

            public void setDigest(String digest) {
                this.digest = digest;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCoverImgTwo() {
                return coverImgTwo;
            }

            public void setCoverImgTwo(String coverImgTwo) {
                this.coverImgTwo = coverImgTwo;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            public String getProgramaIds() {
                return programaIds;
            }

            public void setProgramaIds(String programaIds) {
                this.programaIds = programaIds;
            }
        }
    }
}
