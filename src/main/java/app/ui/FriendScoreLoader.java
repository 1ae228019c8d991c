/*
 * Background thread that fetches friend scores once into MainMenu's static cache and drops the
 * player's own record. It then has the owner rebuild its friend list, swap that list in for its
 * own list in panels, and show it. Finally it hides the loading indicator.
 */
package app.ui;

final class FriendScoreLoader extends Thread {

    private MainMenu owner;

    FriendScoreLoader(MainMenu owner) {
        this.owner = owner;
    }

    public final void run() {
        if (MainMenu.friendScores == null) {

            MainMenu.friendScores = Game.loadFriendScores();
            System.out.println(".................1");
            // remove self
            if (MainMenu.friendScores != null) {
                int n = MainMenu.friendScores.size();
                for (int i = 0; i < n; i++) {
                    ScoreRecord record = (ScoreRecord) MainMenu.friendScores.elementAt(i);
                    // The break stops after the first match, so at most one record is removed and
                    // the loop index never passes the shrunken size.
                    if (record.playerId.equals(Game.self.playerId)) {
                        MainMenu.friendScores.removeElementAt(i);
                        break;
                    }
                }
            }
            System.out.println(".................2");

            

        }

        MainMenu.rebuildFriendList(owner);

        owner.panels.removeElement(owner.myList);

        owner.panels.addElement(owner.friendList);

        owner.friendList.active = true;

        owner.myList.active = false;

        owner.friendList.listener = owner;

        owner.friendList.show();

        Game.hideLoading();
    }
}
