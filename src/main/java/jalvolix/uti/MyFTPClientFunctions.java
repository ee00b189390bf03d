package jalvolix.uti;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One FTP session over commons-net: connect to the host and port the caller reads from the
 * settings, list a folder, download files, disconnect. Failures are logged and reported as false
 * or null.
 */
public class MyFTPClientFunctions {
    private static final String TAG = "MyFTPClientFunctions";
    private final FTPClient mFTPClient = new FTPClient();

    public boolean ftpConnect(String host, String username, String password, int port) {
        try {
            mFTPClient.connect(host.trim(), port);
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())
                    && mFTPClient.login(username, password)) {
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Error: could not connect to host " + host + ":" + port, e);
        }
        return false;
    }

    public void ftpDisconnect() {
        try {
            if (mFTPClient.isConnected()) {
                mFTPClient.logout();
                mFTPClient.disconnect();
            }
        } catch (Exception e) {
            Log.d(TAG, "Error occurred while disconnecting from ftp server.", e);
        }
    }

    /** Names of the files (not folders) in dir, or null when it cannot be listed. */
    public String[] ftpPrintFilesList(String dir) {
        try {
            FTPFile[] ftpFiles = mFTPClient.listFiles(dir);
            ArrayList<String> nombres = new ArrayList<>();
            for (FTPFile f : ftpFiles) {
                if (f.isFile()) nombres.add(f.getName());
            }
            return nombres.toArray(new String[0]);
        } catch (Exception e) {
            Log.d(TAG, "Error listing " + dir, e);
            return null;
        }
    }

    public boolean ftpDownload(String srcFilePath, String desFilePath) {
        try (OutputStream desFileStream = new FileOutputStream(desFilePath)) {
            return mFTPClient.retrieveFile(srcFilePath, desFileStream);
        } catch (Exception e) {
            Log.d(TAG, "download failed " + srcFilePath, e);
            return false;
        }
    }
}
