/*
 * Keeps a local Git checkout of the dashboard app, in an App folder beside the running jar,
 * current with its remote using JGit. updateAllRepositories first runs init to record the jar
 * directory and create the folder, then updateAppRepository passes that path and the remote URL to
 * updateRepository. updateRepository checks connectivity, then tries a clone, falls back to a hard
 * reset and pull, and as a last resort deletes the folder and clones again. Failures reach the
 * caller as a plain Exception carrying only the cause's message.
 */
package aspose.examplescenter.gitutil;

import aspose.examplescenter.common.Util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepository;

public class GitHelper {

    public static final String appFolder = "App";

    private final String appRemoteAddress = "https://git.example/examples/java-examples-dashboard.git";

    private void init() throws Exception {
        this.jarDir = Util.getPathOfRunningJar();
        Util.checkAndCreateFolder(this.jarDir + File.separator + appFolder);
    }


    /**
     * Empty until init runs; updateRepository treats the empty value as a sign that init was
     * skipped.
     */
    private String jarDir = "";

    public void updateAllRepositories() throws Exception {
        this.init();

        this.updateAppRepository();
    }

    /**
     * Returns true only if fetching content from a fixed public URL finishes without an
     * IOException; UnknownHostException is caught separately but gives the same false result.
     */
    private boolean isInternetReachable() {
        try {
            //make a URL to a known source
            URL url = new URL("http://www.google.com");

            //open a connection to that source
            HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();

            //trying to retrieve data from the source. If there
            //is no connection, this line will fail
            urlConnect.getContent();
            urlConnect.disconnect();

        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private void updateRepository(String localPath, String remotePath) throws Exception{
        if (!isInternetReachable()) {
            throw new Exception("No internet connection available, please try again later.");
        }

        if (this.jarDir.isEmpty()) {
            throw new Exception("Jar dir is not set, call init() method.");
        }

        try {

            // Opened before cloning so the reset and pull fallback below can reuse the same
            // handle.
            Repository localRepo = new FileRepository(localPath + "/.git");
            Git git = new Git(localRepo);

            System.out.println("Downloading the Examples Dashboard App from [" + remotePath + "]....");
            System.out.println("\nThis might take few minutes, please wait until files are downloaded.\n");

            try {

                // JGit refuses to clone into a non-empty folder, so once a checkout exists this
                // throws and control moves to the pull path.
                Git.cloneRepository()
                        .setURI(remotePath)
                        .setDirectory(new File(localPath))
                        .call().getRepository().close();
                localRepo.close();
                System.out.println("Successfully cloned repository.");

            } catch (Exception ex) {

                System.out.println("Clone failed. Trying to pull....");

                // A hard reset discards local edits first so they do not block the pull.
                try {
                    //Reset local changes(If any) in repository
                    git.reset().setMode(ResetCommand.ResetType.HARD).call();
                    git.pull().call();
                    localRepo.close();
                } catch (Exception exPull) {
                    // Fall back to a fresh clone into an emptied folder
                    System.out.println("Pull also failed.");
                    System.out.println("Cleaning the local repository and downloading all files again....");
                    localRepo.close();
                    // Removing the whole folder lets the following clone start from an empty
                    // directory.
                    Util.deleteFolderRecursive(new File(localPath));
                    Git.cloneRepository()
                            .setURI(remotePath)
                            .setDirectory(new File(localPath))
                            .call().getRepository().close();
                }

                System.out.println("Repository updated successfully.");
            }

        } catch (Exception ex) {
            // The original exception is not attached as a cause; callers see only its message.
            throw new Exception("Could not download Repository from Github. Error: " + ex.getMessage());
        }
    }

    private void updateAppRepository() throws Exception {
        System.out.println("Updating Examples Dashboard Application....");
        updateRepository(this.jarDir + File.separator + appFolder, this.appRemoteAddress);
    }
}
