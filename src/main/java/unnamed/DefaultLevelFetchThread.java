/*
 * Creates a challenge with level id "0" when the level picker is not shown, then hides the loading
 * mask. Status "0" stores the challenge id and launches the game, and "3001" opens an error
 * dialog. Any other status shows the server message, and a null result does nothing.
 */
package unnamed;

final class DefaultLevelFetchThread extends Thread {

	private ChallengeSetupForm owner;
	
	DefaultLevelFetchThread(ChallengeSetupForm owner) {
		this.owner = owner;
	}
	
	public final void run() {
		
		String selectedLevelId = "0";
		LevelEntry result = Resources.createChallenge(ChallengeSetupForm.getRuleType(owner), 
			owner.hoursChoice.text.trim(), ChallengeSetupForm.ownerUid, selectedLevelId);

		Resources.hideLoading();

		//如果连接服务器成功
		if (result != null) {
			
			if ("0".equals(result.statusCode)) {
					
				Resources.currentChallengeId = result.id;

				Resources.prepareChallenge();

				Resources.currentLevelId = selectedLevelId;

				Utils.log(new StringBuffer().append("....................levelId:").append(selectedLevelId).toString());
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
