package org.torvirex;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// An FTP command of a session: dispatchCommand picks the class by the command's verb
public abstract class FtpCmd implements Runnable {
    private static final String TAG = "FileManager_FtpCmd";

    protected SessionThread sessionThread;
    protected MyLog myLog;

    private static final Map<String, Class<? extends FtpCmd>> COMMANDS = new HashMap<String, Class<? extends FtpCmd>>();
    static {
        COMMANDS.put("SYST", CmdSYST.class);
        COMMANDS.put("USER", CmdUSER.class);
        COMMANDS.put("PASS", CmdPASS.class);
        COMMANDS.put("TYPE", CmdTYPE.class);
        COMMANDS.put("CWD", CmdCWD.class);
        COMMANDS.put("PWD", CmdPWD.class);
        COMMANDS.put("LIST", CmdLIST.class);
        COMMANDS.put("PASV", CmdPASV.class);
        COMMANDS.put("RETR", CmdRETR.class);
        COMMANDS.put("NOOP", CmdNOOP.class);
        COMMANDS.put("QUIT", CmdQUIT.class);
    }

    public FtpCmd(SessionThread sessionThread, String logName) {
        this.sessionThread = sessionThread;
        myLog = new MyLog(logName);
    }

    public abstract void run();

    protected static void dispatchCommand(SessionThread session, String inputString) {
        String[] strings = inputString.split(" ");
        String verb = strings.length > 0 ? strings[0].trim().toUpperCase(Locale.US) : "";
        Class<? extends FtpCmd> cmdClass = COMMANDS.get(verb);
        if (cmdClass == null) {
            Log.d(TAG, "Unrecognized command: " + verb);
            session.writeString("502 Command not recognized\r\n");
            return;
        }
        // Before login only the commands that log in, name the system and quit are taken
        if (!session.isAuthenticated() && cmdClass != CmdUSER.class && cmdClass != CmdPASS.class
                && cmdClass != CmdSYST.class && cmdClass != CmdQUIT.class) {
            session.writeString("530 Login first with USER and PASS\r\n");
            return;
        }
        try {
            Constructor<? extends FtpCmd> constructor = cmdClass.getConstructor(SessionThread.class, String.class);
            constructor.newInstance(session, inputString).run();
        } catch (Exception e) {
            Log.e(TAG, "Command " + verb + " failed: " + e);
            session.writeString("451 Requested action aborted\r\n");
        }
    }

    /** The text after the verb, without the line end. */
    public static String getParameter(String input) {
        if (input == null) {
            return "";
        }
        int firstSpacePosition = input.indexOf(' ');
        if (firstSpacePosition == -1) {
            return "";
        }
        return input.substring(firstSpacePosition + 1).replaceAll("\\s+$", "");
    }

    /** An absolute parameter is taken from the chroot folder, a relative one from existingPrefix. */
    public static File inputPathToChrootedFile(File existingPrefix, String param) {
        if (param.startsWith("/")) {
            return new File(Globals.getChrootDir(), param);
        }
        return new File(existingPrefix, param);
    }

    /** Whether the file lies outside the chroot folder. */
    public boolean violatesChroot(File file) {
        try {
            String canonicalChroot = Globals.getChrootDir().getCanonicalPath();
            String canonicalPath = file.getCanonicalPath();
            return !(canonicalPath.equals(canonicalChroot)
                    || canonicalPath.startsWith(canonicalChroot + File.separator));
        } catch (IOException e) {
            myLog.l(Log.INFO, "Path canonicalization problem: " + e);
            return true;
        }
    }
}
