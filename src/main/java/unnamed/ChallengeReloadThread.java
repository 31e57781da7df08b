/*
 * Reloads the challenge page off the UI thread. It fetches the page stored on the screen, rebuilds
 * and focuses challengeList, and finally hides the loading mask that reloadChallengePage showed.
 */
package unnamed;

final class ChallengeReloadThread extends Thread {

	private ChallengeListScreen owner;
	
	ChallengeReloadThread(ChallengeListScreen owner) {
		this.owner = owner;
	}
	
	public final void run() {
		
		//下载当前页的挑战列表
		ChallengeListScreen.reloadLevelData(owner);
				
		//重新创建列表
		owner.widgets.removeElement(owner.challengeList);
		owner.widgets.removeElement(owner.rankingList);

		//重新加载页面
		owner.buildChallengeList();

		owner.addWidget(owner.challengeList);

		owner.challengeList.focused = true;
		
		if (owner.rankingList != null) {
			owner.rankingList.focused = false;
		}
		
		owner.challengeList.refresh();
		
		Resources.hideLoading();
	}
}
