/*
 * Starts chapter and voice downloads for a book by building tasks and submitting them to the
 * TaskDispatcher that DispatcherProvider returns for the stored context. downloadChapter and
 * downloadOnline call cancelAll before submitting, while downloadOffline submits without
 * cancelling. downloadVoice picks the online or offline path from the book's read type. Results
 * reach the caller's DownloadCallback through ChapterTaskListener, OnlineVoiceTaskListener or the
 * inner CallbackAdapter.
 */
package org.geometerplus.fbreader.fbreader.tts.repository.impl;

import android.content.Context;
import android.text.TextUtils;

import engine.core.base.task.request.TaskKeys;
import engine.core.base.task.request.TaskListener;
import engine.core.download.task.ChapterDownloadTask;
import engine.core.download.task.OfflineVoiceTask;
import engine.core.download.task.OnlineVoiceTask;
import engine.core.download.task.TaskDispatcher;

import org.geometerplus.fbreader.book.Book;

import app.reader.main.common.download.DownloadMode;
import app.reader.main.service.voice.DispatcherProvider;

import lib.reader.tts.data.voice.repository.DownloadCallback;
import lib.reader.tts.data.voice.repository.VoiceBookRepository;
import lib.reader.tts.data.voice.repository.callback.ChapterTaskListener;
import lib.reader.tts.data.voice.repository.callback.OnlineVoiceTaskListener;
import lib.reader.book.data.model.DownloadListener;
import lib.reader.book.data.model.DownloadState;
import lib.reader.book.data.model.ReadType;

public class VoiceBookRepositoryImpl implements VoiceBookRepository {


    /**
     * Every download method reads this field; when it is null, downloadVoice reports onError(0)
     * and downloadChapter returns without reporting anything.
     */
    public Context context;

    public VoiceBookRepositoryImpl(Context context) {
        this.context = context;
    }


    @Override
    public void downloadChapter(int chapterIndex, DownloadListener listener,
                                    Book book, DownloadCallback callback) {
        if(context == null){
            return;
        }
        TaskDispatcher manager = DispatcherProvider.getDispatcher(context);
        // A missing dispatcher, book or listener ends the call without touching the callback.
        if (manager == null || book == null || listener == null) {
            return;
        }
        //纯离线阅读类型不下载章节音频，直接回调
        if(book.getReadType() == ReadType.PLAIN_OFFLINE){
            if(callback != null){
                callback.onError(0);
            }
            return;
        }

        // Cancels whatever the dispatcher holds before the listener is told this chapter is
        // PREPARING and the new task is submitted.
        manager.cancelAll();
        listener.onStateChanged(
                chapterIndex,
                1, DownloadState.PREPARING);
        // The task key is built from novel id, chapter index, read type and the constant 3, and
        // ChapterTaskListener carries the callback.
        ChapterDownloadTask task = new ChapterDownloadTask(context,
                TaskKeys.chapterKey(book.getNovelId(), chapterIndex, book.getReadType(), 3),
                book, chapterIndex, 2, listener,
                new ChapterTaskListener(this, callback));
        manager.submit(0, book.getNovelId(), DownloadMode.ONLINEIMMEDIATELY, task, false);
    }

    @Override
    public void downloadVoice(String voiceId, Book book, DownloadListener downloadListener,
                                   DownloadCallback callback) {
        if(context == null){
            if(callback != null){
                callback.onError(0);
            }
            return;
        }
        // An empty voiceId or a missing book, read type or listener returns without calling the
        // callback.
        if(TextUtils.isEmpty(voiceId)||book==null
                || null == book.getReadType() || null == downloadListener) {
            return;
        }
        //按阅读类型的序号选择离线或在线下载
        switch (book.getReadType().ordinal()){
            case 1:
                downloadOffline(context, voiceId, book, downloadListener, callback);
                break;
            case 0:
            case 2:
            case 3:
            case 4:
                downloadOnline(context, voiceId, book, downloadListener, callback);
                break;
            default:
                break;
        }
    }

    //下载在线的音频
    public final void downloadOnline(Context context, String voiceId, Book book,
                                DownloadListener listener, DownloadCallback callback) {
        TaskDispatcher manager = DispatcherProvider.getDispatcher(context);
        if (manager == null ) {
            if(callback!=null){
                callback.onError(0);
            }
            return;
        }
        // Online voice requests cancel all queued work first, and voice type 3 goes into the task
        // key.
        manager.cancelAll();
        int voiceType = 3;
        OnlineVoiceTask task = new OnlineVoiceTask(context,
                TaskKeys.voiceKey(voiceId, book.getReadType(), voiceType, true),
                book, listener,
                new OnlineVoiceTaskListener(this, callback));

        manager.submit(1,voiceId, DownloadMode.ONLINEIMMEDIATELY, task, false);
    }

    //下载离线的音频
    public final void downloadOffline(Context context, String voiceId, Book book,
                                 DownloadListener listener, DownloadCallback callback) {

        TaskDispatcher manager = DispatcherProvider.getDispatcher(context);
        // A missing dispatcher returns here without calling the callback, whereas downloadOnline
        // reports onError(0).
        if (manager == null ) {
            return;
        }
        // A voiceId of "-1" marks the voice as built in; that flag and voice type 2 go into the
        // offline task.
        boolean builtInVoice = TextUtils.equals(voiceId, "-1");
        int voiceType = 2;
        OfflineVoiceTask task = new OfflineVoiceTask(context,
                TaskKeys.voiceKey(voiceId,book.getReadType(), voiceType, true),
                book,
                listener,builtInVoice,
                new CallbackAdapter(context, book, listener, callback));

        manager.submit(1,voiceId, DownloadMode.OFFLINEIMMEDIATELY, task, false);

    }



    /**
     * Turns the offline task's result code into DownloadCallback calls: code 0 is success, 6
     * becomes error 1, 5 becomes error 2 and any other code becomes 0, so a result of 5 calls
     * onError(2).
     */
    private class CallbackAdapter implements TaskListener {

        public DownloadCallback callback;
        public CallbackAdapter(Context context, Book book, DownloadListener listener,
                               DownloadCallback callback){
            this.callback = callback;
        }

        @Override
        public void onTaskResult(int code, Object... objects) {
            if(code == 0){
                if(callback != null){
                    callback.onSuccess();
                }
            }else {
                if(callback != null){
                    int errorCode = 0;
                    if(code == 6){
                        errorCode = 1;
                    }else if(code == 5){
                        errorCode = 2;
                    }
                    callback.onError(errorCode);
                }
            }
        }
    }
}
