/*
 * Worker thread that creates a challenge for the level selected in ChallengeSetupForm and then
 * hides the loading mask. It reads the level at levelIndex in the shared levelChoices. Status "0"
 * stores the challenge and level ids and launches the game. Status "3001" opens an error dialog,
 * any other status shows the message, and a null result does nothing.
 */
package unnamed;

final class ChallengeFetchThread extends Thread {

	private ChallengeSetupForm owner;
	
	ChallengeFetchThread(ChallengeSetupForm owner) {
		this.owner = owner;
	}
	
	public final void run() {
		
		String selectedLevelId = ((LevelOption)ChallengeSetupForm.levelChoices.
				elementAt(owner.levelIndex)).levelId;

		LevelEntry result = Resources.createChallenge(ChallengeSetupForm.getRuleType(owner), 
				owner.hoursChoice.text.trim(), ChallengeSetupForm.ownerUid, selectedLevelId);

		Resources.hideLoading();

		//如果连接服务器成功
		if (result != null) {
			//創建挑戰成功
			if ("0".equals(result.statusCode)) {
				
				Resources.currentChallengeId = result.id;

				Resources.prepareChallenge();

				Resources.currentLevelId = selectedLevelId;

				Utils.log(new StringBuffer().append("....................levelId:")
						.append(selectedLevelId).toString());
				Resources.gameLauncher.launch();
				
			//状态码3001时弹框提示
			} else if ("3001".equals(result.statusCode)) {
				ChallengeSetupForm.showErrorDialog(owner, result.message);
			//若发生其他错误
			} else {
				Resources.showMessage(result.message);
			}
		}
	}
}
