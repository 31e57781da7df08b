/*
 * Form for starting a challenge. The user steps through a fixed list of durations and, in the full
 * version, through the static levelChoices, then confirms or cancels. Confirm starts
 * ChallengeFetchThread in the full version and DefaultLevelFetchThread otherwise, and both read
 * hoursChoice, ruleType, ownerUid and, in the full version, levelIndex from this form. Cancel and
 * back go to returnState, which the caller sets before showing the form.
 */
package unnamed;

import java.util.Vector;

/**
 * 发起挑战表单
 */
public final class ChallengeSetupForm extends MenuScreen {
	
	/**取消或返回时的跳转界面 */
	public static int returnState;
	
	public static String ownerUid;
	
	private Form optionsList;

	/**
	 * hourIndex indexes this array, and the arrow handlers keep it within 0 to 3.
	 */
	private final String[] hourOptions = new String[] {
		"6", "12", "24", "48"
	};
	
	/**挑战时长默认6小时*/
	private int hourIndex = 0;
	
	/**当前选中的关卡Index*/
	public int levelIndex = 0;
	
	public InputField hoursChoice;
	private InputField levelChoice;
	
	/**选择关卡数据*/
	public static Vector levelChoices;
	
	public static String selectedLevelId;
	
	/**
	 * ruleType is never changed in this class and reaches createChallenge through getRuleType.
	 */
	private int ruleType = 1;
	
	/**
	 * Holds the time of the last accepted confirm, so a second confirm within 1000 ms is ignored.
	 */
	private long lastActionTime = 0;
	
	public ChallengeSetupForm() {
		title = "发起挑战";
		
		state = 2;
		
		//每次进入页面时,关卡Index都应重置为默认0
		levelIndex = 0;
		
		//获取当前用户允许参与的Level
		if (levelChoices == null && Resources.fullVersion) {
			levelChoices = Resources.loadLevelOptions();
			Utils.log(new StringBuffer().
					append("++++++=======").append(levelChoices.size()).toString());
		}

		optionsList = new Form();
		optionsList.setBounds(x, y, width, height);
		optionsList.showBorder = false;
		optionsList.spacing = 6;
		optionsList.lineSpacing = 8;
		
		font = Utils.font;
		
		// columnWidth is four fifths of the content width, and the hours field gets a quarter of
		// that. For example, 200 gives 160 and then 40.
		int columnWidth = (optionsList.contentWidth << 2) / 5;

		Item hoursItem = new Item(0, "持续时间：", Utils.font);
		optionsList.add(hoursItem);
		
		//左按钮
		optionsList.addLabel("＜", 5876190, Utils.font);
		// Only the arrow labels and the two buttons go into items, so selectedIndex counts only
		// those. Full version: 0 and 1 are the hour arrows, 2 and 3 the level arrows, 4 confirm
		// and 5 cancel. Otherwise: 0 and 1 are the hour arrows, 2 confirm and 3 cancel.
		optionsList.items.addElement(optionsList.elements.lastElement());
		
		hoursChoice = new InputField(null, font, columnWidth >> 2);
		hoursChoice.text = hourOptions[hourIndex];
		optionsList.append(hoursChoice);
		
		//右按钮
		optionsList.appendLabel("＞", Utils.font);
		optionsList.items.addElement(optionsList.elements.lastElement());
				
		optionsList.addLabel("小时", 0, Utils.font);
		
		if (Resources.fullVersion) {
			Item levelItem = new Item(0, "选择关卡：", Utils.font);
			optionsList.add(levelItem);

			//添加"＜"至容器中
			optionsList.addLabel("＜", 5876190, Utils.font);
			optionsList.items.addElement(optionsList.elements.lastElement());
			
			Utils.log(new StringBuffer().append("+++++++++++").append(ChallengeSetupForm.selectedLevelId).toString());
			// Preselects the option whose levelId equals the static selectedLevelId. The last
			// match wins, and with no match the index stays 0. selectedLevelId must be non-null
			// because equals is called on it.
			for (int i = 0; i < levelChoices.size(); i++) {
				if (ChallengeSetupForm.selectedLevelId.equals(((LevelOption)levelChoices.elementAt(i)).levelId)) {
					levelIndex = i;
				}
			}
			
			String levelName = ((LevelOption)levelChoices.elementAt(levelIndex)).name;
			
			// The level field is sized to fit the initial level name.
			levelChoice = new InputField(null, Utils.font, Utils.font.stringWidth(levelName));
			levelChoice.setWidth(Utils.font.stringWidth(levelName));
			levelChoice.text = levelName;
			
			//将levelChoice加入到当前容器中
			optionsList.append(levelChoice);
			
			//右按钮
			optionsList.appendLabel("＞", Utils.font);
			optionsList.items.addElement(optionsList.elements.lastElement());
			
		}

		Item okItem = new Item(5876190, "确定", optionsList.font);
		optionsList.add(okItem);
		optionsList.items.addElement(optionsList.elements.lastElement());
		
		Item cancelItem = new Item(5876190, "取消", optionsList.font);
		optionsList.append(cancelItem);
		cancelItem.left += 10;
		optionsList.items.addElement(optionsList.elements.lastElement());
		
		addWidget(optionsList);
		
		optionsList.select(0);

		addWidget(optionsList);

		optionsList.focused = true;
	}

	public final void onItemChanged(Object widget, int operation) {
		super.onItemChanged(widget, operation);
		
		if (Resources.fullVersion) {
			
			if (widget == optionsList) {
				//左按钮
				if (optionsList.selectedIndex == 0) {
					//当前是第一个选项,则不能进行上一个小时规则的操作
					if (hourIndex - 1 >= 0) {
						hourIndex -= 1;
						hoursChoice.text = hourOptions[hourIndex];
					}
				//右按钮
				} else if (optionsList.selectedIndex == 1) {
					if (hourIndex + 1 <= hourOptions.length - 1) {
						hourIndex += 1;
						hoursChoice.text = hourOptions[hourIndex];
					}
				//左按钮
				} else if (optionsList.selectedIndex == 2) {
					
					if (levelIndex - 1 >= 0) {
						levelIndex -= 1;

						levelChoice.text = ((LevelOption)levelChoices.elementAt(levelIndex)).name;
					}
				//右按钮
				} else if (optionsList.selectedIndex == 3) {
					if (levelIndex + 1 <= levelChoices.size() - 1) {
						levelIndex += 1;

						levelChoice.text = ((LevelOption)levelChoices.elementAt(levelIndex)).name;
					}
				//左按钮对应确定
				} else if (optionsList.selectedIndex == 4) {
					
					// Confirm presses within one second of the last accepted one are dropped, so a
					// single press starts only one request.
					if (System.currentTimeMillis() - lastActionTime < 1000L) {
						return;
					}
					
					lastActionTime = System.currentTimeMillis();
					
					//遮罩
					Resources.showLoading();
					new ChallengeFetchThread(this).start();
					
				//右按钮对应取消
				} else if (optionsList.selectedIndex == 5) {
					//跳转至挑战前页
					Resources.instance.state = returnState;
				}
			}
		} else {
			
			if (widget == optionsList) {
				//左按钮
				if (optionsList.selectedIndex == 0) {
					//当前是第一个选项,则不能进行上一个小时规则的操作
					if (hourIndex - 1 >= 0) {
						hourIndex -= 1;
						hoursChoice.text = hourOptions[hourIndex];
					}
				//右按钮
				} else if (optionsList.selectedIndex == 1) {
					if (hourIndex + 1 <= hourOptions.length - 1) {
						hourIndex += 1;
						hoursChoice.text = hourOptions[hourIndex];
					}
				//左按钮对应确定
				} else if (optionsList.selectedIndex == 2) {
					
					if (System.currentTimeMillis() - lastActionTime < 1000L) {
						return;
					}
					
					lastActionTime = System.currentTimeMillis();
					
					//遮罩
					Resources.showLoading();
					new DefaultLevelFetchThread(this).start();
					
				//右按钮对应取消
				} else if (optionsList.selectedIndex == 3) {
					//跳转至挑战前页
					Resources.instance.state = returnState;
				}
			}
		} 
	}

	
	public final void update() {
		super.update();

		// Moves between rows. Action 6 goes from the hour arrows to index 2 and from indices 2–3
		// to index 4. Action 1 goes from 2–3 to 0 and from 4–5 to 2.
		if (optionsList.selectedIndex <= 1 && GameState.lastAction == 6) {
			optionsList.select(2);
		} else if (optionsList.selectedIndex > 1 && optionsList.selectedIndex <= 3 && GameState.lastAction == 1) {
			optionsList.select(0);
		} else if (optionsList.selectedIndex > 1 && optionsList.selectedIndex <= 3 && GameState.lastAction == 6) {
			optionsList.select(4);
		} else if (optionsList.selectedIndex > 3 && optionsList.selectedIndex <= 5 && GameState.lastAction == 1) {
			optionsList.select(2);
		}

		optionsList.update();
	}

	public final void onShow() {
		super.onShow();
	}

	public final void onHide() {
		super.onHide();
	}
	
	public final void onBack() {
		Resources.instance.state = returnState;
	}
	
	static int getRuleType(ChallengeSetupForm form) {
		return form.ruleType;
	}
	
	static void showErrorDialog(ChallengeSetupForm form, String message) {
		// The dialog sits in Resources.layers[1]. Its confirm button (查看) sets state 3 through
		// AlertForm.onDismiss.
		MessageBox dialog = new AlertForm();
		dialog.confirmText = "查看";
		dialog.cancelText = "返回";
		dialog.setMessage(message);
		Resources.layers[1] = dialog;
	}

}
