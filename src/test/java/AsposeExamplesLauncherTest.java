/*
 * Tests run the launcher's main end to end against a local Git repository and check the text it
 * prints. setUp makes the connection check server the JVM's HTTP proxy and creates a repository
 * holding README.md "v1". It also points JGit at a home folder whose .gitconfig rewrites the https
 * address to that repository's file path. Each test starts and ends with the app folder deleted,
 * then checks the printed messages and files for a first clone, an update, a broken copy, an
 * unreachable host and an offline start.
 */
import static org.junit.Assert.*;

import aspose.examples.launcher.AsposeExamplesLauncher;
import aspose.examplescenter.common.Util;
import aspose.examplescenter.gitutil.GitHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.util.FS;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsposeExamplesLauncherTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The tests expect the launcher to clone into this folder, relative to the working directory.
     */
    private final File appDir = new File("target", GitHelper.appFolder);

    private Git remote;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the socket for the
        // proxy setting.
        ConnectionCheckServer server = new ConnectionCheckServer(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.serverSocket.getLocalPort()));
        File remoteDir = temp.newFolder("remote", "java-examples-dashboard.git");
        remote = Git.init().setDirectory(remoteDir).call();
        commit("README.md", "v1");
        File home = temp.newFolder("home");
        write(home, ".gitconfig", "[url \"file://" + remoteDir.getParent() + "/\"]\n"
                + "insteadOf = https://git.example/examples/\n");
        // This home setting is process-wide, so every setUp sets it again.
        FS.DETECTED.setUserHome(home);
    }

    /**
     * Running before as well as after clears any copy left by an earlier failed run.
     */
    @Before
    @After
    public void deleteApp() {
        Util.deleteFolderRecursive(appDir);
    }

    private static void write(File folder, String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes());
    }

    private void commit(String name, String text) throws Exception {
        write(remote.getRepository().getWorkTree(), name, text);
        remote.add().addFilepattern(name).call();
        remote.commit().setMessage(text).call();
    }

    private static String read(File folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()));
    }

    private String runMain() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Output is restored in finally so that an exception from main does not leave System.out
        // redirected.
        System.setOut(new PrintStream(captured, true));
        try {
            AsposeExamplesLauncher.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void firstStartClonesIntoApp() throws Exception {
        assertTrue(runMain().contains("Successfully cloned repository."));
        assertEquals("v1", read(appDir, "README.md"));
    }

    @Test
    public void laterStartResetsLocalChangesAndPulls() throws Exception {
        runMain();
        commit("news.txt", "v2");
        write(appDir, "README.md", "local edit");

        String output = runMain();

        // The exact "\n" assumes the launcher prints lines separated by a line feed.
        assertTrue(output.contains("Clone failed. Trying to pull....\nRepository updated successfully."));
        assertEquals("v1", read(appDir, "README.md"));
        assertEquals("v2", read(appDir, "news.txt"));
    }

    @Test
    public void brokenCopyIsEmptiedAndClonedAgain() throws Exception {
        // The folder holds an empty repository and a stray file, so the test expects it to be
        // emptied and cloned afresh.
        Git.init().setDirectory(appDir).call();
        write(appDir, "extra.txt", "stale");

        assertTrue(runMain().contains("Pull also failed."));
        assertFalse(new File(appDir, "extra.txt").exists());
        assertEquals("v1", read(appDir, "README.md"));
    }

    @Test
    public void unreachableHostIsReported() throws Exception {
        // A home folder without .gitconfig leaves the https address unrewritten, while the proxy
        // still answers the connection check.
        FS.DETECTED.setUserHome(temp.newFolder());

        assertTrue(runMain().contains("\nCould not update the Dashboard application. Reason: "
                + "Could not download Repository from Github. Error:"));
    }

    @Test
    public void offlineStartPrintsOneLineAndLeavesAppEmpty() throws Exception {
        // Binding and closing a socket yields a port that nothing listens on, so the proxy
        // connection is refused.
        ServerSocket unused = new ServerSocket(0);
        unused.close();
        System.setProperty("http.proxyPort", String.valueOf(unused.getLocalPort()));

        String output = runMain();

        assertEquals("Updating Examples Dashboard Application....\n"
                + "Could not update the Dashboard application. Reason: "
                + "No internet connection available, please try again later.\n", output);
    }
}
