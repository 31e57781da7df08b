/*
 * Reloads the ranking page off the UI thread. It fetches the page stored on the screen, rebuilds
 * and focuses rankingList, and finally hides the loading mask that reloadRankingPage showed.
 */
package unnamed;

final class RankingReloadThread extends Thread {

	private ChallengeListScreen owner;
	
	RankingReloadThread(ChallengeListScreen owner) {
		this.owner = owner;
	}
	
	public final void run() {
		
		//下载当前页的排行榜
		ChallengeListScreen.reloadRankingData(owner);
				
		//重新创建列表
		owner.widgets.removeElement(owner.challengeList);
		owner.widgets.removeElement(owner.rankingList);

		//重新加载页面
		owner.buildRankingList();

		owner.addWidget(owner.rankingList);

		owner.rankingList.focused = true;
		
		if (owner.challengeList != null) {
			owner.challengeList.focused = false;
		}
		
		owner.rankingList.refresh();
		
		Resources.hideLoading();
	}
}
