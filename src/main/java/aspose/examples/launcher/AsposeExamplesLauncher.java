/*
 * Runs one update of the local dashboard app checkout through GitHelper, reporting any failure as
 * a printed message instead of a thrown exception.
 */
package aspose.examples.launcher;

import aspose.examplescenter.gitutil.GitHelper;

public class AsposeExamplesLauncher {
    public static void main(String[] args) {
        updateDashboardApp();
    }

    private static void updateDashboardApp() {
        try {

            GitHelper gitHelper = new GitHelper();
            gitHelper.updateAllRepositories();

        } catch (Exception ex) {
            // Only the message is printed, and main then returns normally.
            System.out.println("Could not update the Dashboard application. Reason: " + ex.getMessage());
        }

    }

}
