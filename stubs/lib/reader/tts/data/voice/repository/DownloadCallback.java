package lib.reader.tts.data.voice.repository;

/**
 * Stand-in for the reading engine's download result callback (an outside renderer). Error codes:
 * 0 general, 1 no space, 2 no network.
 */
public interface DownloadCallback {
    void onSuccess();

    void onError(int code);
}
