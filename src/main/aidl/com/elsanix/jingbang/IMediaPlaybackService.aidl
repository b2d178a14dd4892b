package com.elsanix.jingbang;

/**
 * The music service's interface: a play list of HomeResultListBean items and the player over it.
 */
interface IMediaPlaybackService {
    /** Replaces the play list. */
    void refreshPlayList(in List list);
    /** The play list, null until one is set. */
    List getPlayList();
    /** Plays the item at this index of the play list. */
    void play(int position);
    /** Resumes after pause, or plays the current item again after stop. */
    void rePlay();
    void pause();
    void stop();
    void pre();
    void next();
    boolean isPlaying();
    int getCurrentPos();
    /** Length of the current item in milliseconds. */
    long duration();
    /** Elapsed time of the current item in milliseconds. */
    long position();
    /** Moves to this point of the 0-100 progress bar. */
    void seekTo(int progress);
}
