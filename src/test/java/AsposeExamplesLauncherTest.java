import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aspose.examples.launcher.AsposeExamplesLauncher;
import aspose.examplescenter.common.Util;
import aspose.examplescenter.gitutil.GitHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;

public class AsposeExamplesLauncherTest {

    private final File appDir = new File("target", GitHelper.appFolder);

    private String runMain() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            AsposeExamplesLauncher.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void offlineStartPrintsOneLineAndLeavesAppEmpty() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Util.deleteFolderRecursive(appDir);

        String output = runMain();

        assertEquals("Updating Examples Dashboard Application....\n"
                + "Could not update the Dashboard application. Reason: "
                + "No internet connection available, please try again later.\n", output);
        assertTrue(appDir.isDirectory());
        assertFalse(new File(appDir, ".git").exists());
    }
}
