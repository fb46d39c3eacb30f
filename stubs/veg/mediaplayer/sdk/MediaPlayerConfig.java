// Stand-in for the VXG media player SDK's veg.mediaplayer.sdk.MediaPlayerConfig (proprietary, no
// served artifact): the settings the app gives the player.
package veg.mediaplayer.sdk;

/**
 * What a {@link MediaPlayer} is to open and how. The stand-in player uses the URL and the two
 * times (connection detection, data receive timeout); the other settings are kept as given.
 */
public class MediaPlayerConfig {

    private String connectionUrl;
    private int connectionNetworkProtocol = -1;
    private int connectionDetectionTime = 5000;
    private int connectionBufferingType;
    private int connectionBufferingSize;
    private int decodingType;
    private int rendererType;
    private int synchroEnable;
    private int synchroNeedDropVideoFrames;
    private int enableColorVideo;
    private int enableAspectRatio;
    private int extStream;
    private int dataReceiveTimeout = 30000;
    private int numberOfCPUCores;
    private int volumeBoost;

    public void setConnectionUrl(String url) {
        this.connectionUrl = url;
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    /** -1 lets the player choose. */
    public void setConnectionNetworkProtocol(int protocol) {
        this.connectionNetworkProtocol = protocol;
    }

    /** Milliseconds allowed to reach the source. */
    public void setConnectionDetectionTime(int millis) {
        this.connectionDetectionTime = millis;
    }

    public int getConnectionDetectionTime() {
        return connectionDetectionTime;
    }

    public void setConnectionBufferingType(int type) {
        this.connectionBufferingType = type;
    }

    public void setConnectionBufferingSize(int size) {
        this.connectionBufferingSize = size;
    }

    public void setDecodingType(int type) {
        this.decodingType = type;
    }

    public void setRendererType(int type) {
        this.rendererType = type;
    }

    public void setSynchroEnable(int enable) {
        this.synchroEnable = enable;
    }

    public void setSynchroNeedDropVideoFrames(int drop) {
        this.synchroNeedDropVideoFrames = drop;
    }

    public void setEnableColorVideo(int enable) {
        this.enableColorVideo = enable;
    }

    public void setEnableAspectRatio(int enable) {
        this.enableAspectRatio = enable;
    }

    public void setExtStream(int extStream) {
        this.extStream = extStream;
    }

    /** Milliseconds without data after which the player reports a no-data timeout. */
    public void setDataReceiveTimeout(int millis) {
        this.dataReceiveTimeout = millis;
    }

    public int getDataReceiveTimeout() {
        return dataReceiveTimeout;
    }

    public void setNumberOfCPUCores(int cores) {
        this.numberOfCPUCores = cores;
    }

    public void setVolumeBoost(int boost) {
        this.volumeBoost = boost;
    }
}
