/*
 * Challenge screen with a header, a two-tab row and one paged list per tab. The header holds the
 * start button and the win rate and honour points taken from Resources.getUserRank. Focus moves
 * among the start button, the tab row and the list on show: update routes input by that focus, and
 * onItemChanged acts on presses. The challenge list loads synchronously in the constructor.
 * Rankings load on the first visit to their tab, and page turns run ChallengeReloadThread or
 * RankingReloadThread, which rebuild the list and hide the loading mask. Resources.pageCount and
 * Resources.pageIndex are copied right after each load call.
 */
package unnamed;

import java.util.Vector;

/**
 * 挑战列表
 */
public final class ChallengeListScreen extends MenuScreen {

	/**挑战场-List分页*/
	private int page = 1;
	/**
	 * page is 1-based and is reset after every load to the pageIndex the server reports, so page--
	 * and page++ step from the page actually shown.
	 */
	private int pageSize = 10;// 每次获取10条数据.
	/**
	 * After each load loadedPageCount holds Resources.pageCount and loadedPageIndex holds Resources.pageIndex. Both
	 * are passed to Utils.addPager.
	 */
	private int loadedPageCount;
	private int loadedPageIndex;

	/**排行榜-List分页*/
	private int rankingPage = 1;
	private int rankingPageSize = 10;
	private int rankingPageCount;
	private int rankingPageIndex;

	/**
	 * levelEntries holds LevelEntry rows in the same order as the data rows of challengeList, so
	 * challengeList.selectedIndex indexes straight into it.
	 */
	private Vector levelEntries;
	/**
	 * rankingEntries stays null until the ranking tab is first opened, and buildRankingList needs
	 * it loaded.
	 */
	private Vector rankingEntries;

	/**当前用户胜率*/
	private String winRate = "";
	
	/**当前用户胜累计荣誉点数*/
	private String winPoints = "";

	public Container challengeList;
	public Container rankingList;
	
	private Button startButton;
	private Container arenaMenu;
	
	/**
	 * nextY is the running top edge for the next header widget. After the constructor it marks
	 * where both lists start.
	 */
	private int nextY;
	
	public ChallengeListScreen() {
		title = "挑战";
		state = 2;
		
		//初始化当前用户胜率和累计荣誉点数
		String[] userRank = Resources.getUserRank();
		// Elements 2 and 3 of the getUserRank array are the values shown, so that array needs at
		// least four entries.
		this.winRate = userRank[2];
		this.winPoints = userRank[3];
		
		//加载Level数据
		loadLevelData();
		
		font = Utils.font;
		nextY = y;
		nextY += 2;
		
		//初始化StartChallengeButton，即"发起挑战"按钮
		startButton = new Button("发起挑战", Utils.buttonFont, Utils.buttonFont.stringWidth("发起挑战"));
		startButton.style = 1;
		startButton.left = x + (width - startButton.width) / 2;
		startButton.top = nextY;
		startButton.height = 21;
		startButton.focused = false;
		addWidget(startButton);
		nextY += startButton.height;
		nextY += 2;
		
		//初始化胜率和累计荣誉点数的显示
		Item winRateLabel = new Item(0, "胜率:" + winRate, Utils.font);
		Item pointsLabel = new Item(0, "荣誉点数:" + winPoints, Utils.font);
		winRateLabel.left = (x + 6);
		winRateLabel.top = nextY;
		// The points label is right-aligned with the same 6 px margin that the win-rate label
		// keeps on the left.
		pointsLabel.left = (x + width - pointsLabel.width - 6);
		pointsLabel.top = nextY;
		addWidget(winRateLabel);
		addWidget(pointsLabel);
		nextY += winRateLabel.height;
		
		nextY += 2;
		
		//初始化挑战场和排行榜菜单
		arenaMenu = createTabRow("竞技场", "查看战果", x, nextY, width, 25, 6);
		arenaMenu.focused = true;
		arenaMenu.refresh();
		
		nextY += 25;
		
		//初始化挑战场列表项
		buildChallengeList();
		addWidget(challengeList);
		
		// After construction only the tab row holds focus, so the first input goes to the tabs.
		startButton.focused = false;
		challengeList.focused = false;
	}
	
	/**
	 * 加载Level数据
	 */
	private void loadLevelData() {
		
		this.levelEntries = Resources.loadChallenges(page, pageSize);
		this.loadedPageCount = Resources.pageCount;
		this.loadedPageIndex = Resources.pageIndex;
		
		// page follows the reported index, so a request for a page out of range is corrected to
		// what the server returned.
		this.page = loadedPageIndex;
	}
	
	public final void update() {
		super.update();
		
		//当焦点聚集在"发起挑战"按钮上时
		if (startButton.focused) {
			
			// With the start button focused, key 6 moves focus down to the tab row and key 8
			// presses the button.
			switch (GameState.lastKey) {
				
				case 6:

					//获取焦点
					startButton.focused = false;
					arenaMenu.focused = true;

					break;
				case 8:

					startButton.press();
					break;
			}
		} else if (arenaMenu.focused) {
			
			arenaMenu.update();
			
			// On the tab row, action 1 moves focus up to the start button. Action 6 enters the
			// list of the selected tab, and enters the ranking list only once it has been built.
			switch (GameState.lastAction) {
				
				case 1:
					
					//获取焦点
					startButton.focused = true;
					arenaMenu.focused = false;
					
					break;
					
				
				case 6:
					
					if (arenaMenu.selectedIndex == 0) {
						
						startButton.focused = false;
						arenaMenu.focused = false;
						challengeList.focused = true;
						
						challengeList.refresh();
						 
					} else if (arenaMenu.selectedIndex == 1 && rankingList != null) {
						startButton.focused = false;
						arenaMenu.focused = false;
						rankingList.focused = true;
						rankingList.refresh();
					}
					
					break;
				
			}
		} else if (challengeList != null && challengeList.focused) {
			
			// Action 1 on the first row, or in an empty list, gives focus back to the tab row and
			// clears the selection with -1. The return keeps the list from also handling that
			// input.
			if (GameState.lastAction == 1 && (challengeList.selectedIndex == 0 || challengeList.elements.size() == 0)) {
				//焦点转移至菜单
				this.arenaMenu.focused = true;
				challengeList.focused = false;
				((ListItem)challengeList.getSelected()).content.focused = false;
				challengeList.selectedIndex = -1;
				challengeList.updateSelection();
				return;
			}
			challengeList.update();
		} else if (rankingList != null && rankingList.focused) {
			
			if (GameState.lastAction == 1 && (rankingList.selectedIndex == 0 || rankingList.elements.size() == 0)) {
				
				this.arenaMenu.focused = true;
				rankingList.focused = false;
				((ListItem)rankingList.getSelected()).content.focused = false;
				rankingList.selectedIndex = -1;
				rankingList.updateSelection();
				return;
			}
			
			//当焦点聚集在排行榜项上时
			rankingList.update();
		}
	}

	public final void onItemChanged(Object widget, int operation) {
		super.onItemChanged(widget, operation);
		
		if (widget == startButton) {
			
			//标注点击了发起挑战按钮
			Resources.instance.state = 1;
			ChallengeSetupForm.returnState = 3;
		}
		
		else if (widget == arenaMenu) {
			
			//左菜单项选中
			if (arenaMenu.selectedIndex == 0) {
				
				// Both lists are removed before the rebuild so that only one list is in widgets.
				// The challenge tab is rebuilt from the cached levelEntries without a new request.
				widgets.removeElement(rankingList);
				widgets.removeElement(challengeList);
				
				buildChallengeList();
				
				widgets.addElement(challengeList);
				
				challengeList.focused = false;
				
				if (rankingList != null) {
					rankingList.focused = false;
				}
			} else if (arenaMenu.selectedIndex == 1) {

				//如果挑战排行榜还未被加载
				if (rankingList == null) {
					// The first visit loads rankings asynchronously through RankingReloadThread.
					// Later visits rebuild from the cached rankingEntries.
					reloadRankingPage();
				} else {
					widgets.removeElement(challengeList);
					widgets.removeElement(rankingList);

					buildRankingList();

					widgets.addElement(rankingList);
					
					if (challengeList != null) {
						challengeList.focused = false;
					}
					
					rankingList.focused = false;
					// select(-1) leaves no row highlighted until focus enters the list.
					rankingList.select(-1);
				}
			}
		}
		
		else if (widget == challengeList) {
			
			Item selected = challengeList.getSelected();
			
			// kind 0 rows carry a challenge. kind 1 rows are treated as the pager, whose buttons
			// are told apart by the 上一页 text.
			switch (selected.kind) {
			
				case 0:
					
					ListItem selectedRow = (ListItem)challengeList.getSelected();
					
					// The selected index is used directly on levelEntries, which relies on data
					// rows coming first and in load order.
					LevelEntry challengeEntry = (LevelEntry)levelEntries.elementAt(challengeList.selectedIndex);
					
					//按钮按下如果是应战、继续
					if (selectedRow.content.selectedIndex == 0) {
						
						if (challengeEntry.type == 5) {
							
							Resources.currentChallengeId = challengeEntry.id;
							
							Resources.prepareChallenge();
							Resources.currentLevelId = challengeEntry.levelId;
							Utils.log("....................levelId:" + challengeEntry.levelId);
							Resources.gameLauncher.launch();
						} else if (challengeEntry.type == 0) {

							Resources.currentChallengeId = challengeEntry.id;
							
							Resources.prepareChallenge();
							Resources.currentLevelId = challengeEntry.levelId;
							Utils.log("....................levelId:" + challengeEntry.levelId);
							Resources.gameLauncher.launch();
						}
					} else if (selectedRow.content.selectedIndex == 1) {
						
						Utils.log("...............xiang xi ye............");
						if (challengeEntry.type == 5) {
							Utils.log("this is  challengerType55555555555555555");
							//保存在参与详情表单中
							RankingForm.selectedEntry = challengeEntry;
							Resources.instance.state = 112;
						}
						else if (challengeEntry.type == 0) {
							
							// After the server delete, the entry and its row are removed locally
							// as well, so levelEntries and the list keep the same indices.
							Resources.deleteChallenge(challengeEntry.id);
							
							levelEntries.removeElementAt(challengeList.selectedIndex);
							challengeList.removeSelected();
							
							//单个删除后,若当前页无剩余记录，则跳回上一页
							if (levelEntries.size() == 0) {
								//返回上一页数据
								if (page > 1) {
									page--;
								}
								//重新加载当前页的数据
								loadLevelData();
								//移除当前列表
								widgets.removeElement(challengeList);
								//创建返回的列表
								buildChallengeList();
								//添加当前列表
								addWidget(challengeList);
								
								//将列表置为激活状态
								challengeList.select(0);
								challengeList.focused = true;
								
							}
						}
						
					}
					
					break;
					
				//点击上一页和下一页			
				case 1:
					
					ListItem pageItem = (ListItem)selected;
					Item currentSelected = (Item) pageItem.content.items.elementAt(pageItem.content.selectedIndex);
					
					//判断是点击的上一页还是下一页
					if (pageItem.content.selectedIndex != -1) {
						
						// Any pager button whose text is not 上一页 counts as next page.
						if (currentSelected.text.equals("上一页")) {
							//上一页
							Utils.log("...prePage");
							page--;
							reloadChallengePage();
						} else {
							//下一页
							Utils.log("...nextPage");
							page++;
							reloadChallengePage();
						}
					}
					
					break;
			}
		} else if (widget == rankingList) {
			
			Item selected = rankingList.getSelected();
			
			switch (selected.kind) {
				
				case 0:
					
					// A type 5 ranking row opens state 112 and passes the entry through the static
					// RankingForm.selectedEntry. Other types do nothing.
					LevelEntry challengeEntry = (LevelEntry)rankingEntries.elementAt(rankingList.selectedIndex);
					//查看战果
					if (challengeEntry.type == 5) {
						RankingForm.selectedEntry = challengeEntry;
						Resources.instance.state = 112;
					}
					
					break;
					
				case 1:
					
					ListItem listItem = (ListItem)selected;
					Item item = (Item) listItem.content.items.elementAt(listItem.content.selectedIndex);
					if (listItem.content.selectedIndex != -1) {

						//判断是点击的上一页还是下一页
						if (item.text.equals("上一页")) {
							//上一页
							Utils.log("...prePage");
							rankingPage--;
						} else {
							//下一页
							Utils.log("...nextPage");
							rankingPage++;
						}
						
						reloadRankingPage();
						
						// The return ends handling right after the asynchronous reload is
						// scheduled.
						return;
					}
					
					break;
			}
		}
	}
	
	/**
	 * Creates a new challengeList from levelEntries. Callers remove the old widget before the call
	 * and add the new one after it.
	 */
	public final void buildChallengeList() {
		
		challengeList = new ListScreen();
		challengeList.setWidth(width);
		
		//设置列表背景不可见
		challengeList.transparent = true;
		
		challengeList.focused = false;
		
		//设置一下父类
		challengeList.parent = this;
		
		//创建竞技场选项条目，由容器条目组成
		for (int i = 0; i < levelEntries.size(); i++) {
			LevelEntry entry = (LevelEntry)levelEntries.elementAt(i);
			//创建条目项
			ListItem recordItem = new ListItem();
			
			recordItem.width = challengeList.contentWidth;
			
			Form contentForm = new Form();
			contentForm.columns = 5;
			contentForm.padding = 2;
			contentForm.spacing = 2;
			
			contentForm.font = Utils.font;
			
			/*容器不可见*/
			contentForm.visible = false;
			
			recordItem.setContent(contentForm);
			
			//显示挑战信息
			Utils.addWrappedText(contentForm, entry.summary, contentForm.contentWidth, 0);
			
			Utils.log("challenge.challengerUid" + entry.challengerUid);
			Utils.log("GameCommunity.user.UID" + Resources.user.uid);
			
			String leftLabel = "";
			String rightLabel = "";
			
			// For type 0 the labels depend on whether the current user is the challenger: their
			// own challenge gets 继续 and 删除, anyone else's gets 应战 and 拒绝. Type 5 gets 参加 and 查看,
			// and any other type shows only its summary text.
			switch (entry.type) {
				case 0:
					
					if (entry.challengerUid.equals(Resources.user.uid)) {
						//继续
						leftLabel = "继续";
						rightLabel = "删除";
					} else {
						//应战
						leftLabel = "应战";
						//拒绝
						rightLabel = "拒绝";
					}
					
					//添加左按钮
					Item playButton = new Item(5876190, leftLabel, contentForm.font);
					//添加右按钮
					Item deleteButton = new Item(5876190, rightLabel, contentForm.font);
					
					contentForm.add(playButton);
					playButton.left += 6;
					
					contentForm.append(deleteButton);
					deleteButton.left += 10;
					
					//添加按钮
					contentForm.items.addElement(playButton);
					// Only the two buttons go into items, so the row's selectedIndex 0 and 1 map
					// to the left and right button.
					contentForm.items.addElement(deleteButton);
					
					break;
					
				case 5:
					
					//参加
					leftLabel = "参加";
					//查看
					rightLabel = "查看";
					
					Item joinButton = new Item(5876190, leftLabel, contentForm.font);
					Item viewButton = new Item(5876190, rightLabel, contentForm.font);
					
					contentForm.add(joinButton);
					joinButton.left += 6;
					
					contentForm.append(viewButton);
					viewButton.left += 10;
					
					//添加按钮
					contentForm.items.addElement(joinButton);
					contentForm.items.addElement(viewButton);
					
					break;
			
				default:
					break;
			}
			
			contentForm.focused = false;
			// select(0) preselects the left button of each row.
			contentForm.select(0);
			recordItem.setContent(contentForm);
			challengeList.addItem(recordItem);
			
			recordItem.setContent(contentForm);
		}
		
		//插入数据为0的条目
		if (levelEntries.size() == 0) {
			// An empty page gets one placeholder row and no pager. Its size argument is
			// screenWidth / 40, for example 240 gives 6.
			challengeList.addItem(Utils.createEmptyItem(challengeList.contentWidth, (byte)(this.screenWidth / 40)));
		} else {
			//添加上一页和下一页选项
			Utils.addPager(challengeList, this.screenWidth, this.loadedPageCount, this.loadedPageIndex);
		}
		
		//重新设置位置
		challengeList.setBounds(x, nextY, width, (height + 25) - nextY);
		challengeList.focused = false;
		
	}
	
	/**
	 * Builds rankingList from rankingEntries like the challenge list, but only type 5 rows get a
	 * button (查看).
	 */
	public final void buildRankingList() {
		
		rankingList = new ListScreen();
		rankingList.setWidth(width);
		
		//设置列表背景不可见
		rankingList.transparent = true;
		
		rankingList.focused = false;
		
		//设置一下父类
		rankingList.parent = this;
		
		//创建排行项，由容器条目组成
		for (int i = 0; i < rankingEntries.size(); i++) {
			LevelEntry entry = (LevelEntry)rankingEntries.elementAt(i);
			//创建条目项
			ListItem rankingItem = new ListItem();
			
			// The row width is read from challengeList, which the constructor always builds first.
			rankingItem.width = challengeList.contentWidth;
			
			Form contentForm = new Form();
			contentForm.columns = 5;
			contentForm.padding = 2;
			contentForm.spacing = 2;
			
			contentForm.font = Utils.font;
			
			/*容器不可见*/
			contentForm.visible = false;
			
			rankingItem.setContent(contentForm);
			
			//显示挑战信息
			Utils.addWrappedText(contentForm, entry.summary, contentForm.contentWidth, 0);
			
			if (entry.type == 5) {
				//显示查看按钮
				Item button = new Item(5876190, "查看", contentForm.font);
				button.left += 6;
				contentForm.add(button);
				//添加按钮
				contentForm.items.addElement(button);
			}
			
			contentForm.focused = false;
			contentForm.select(0);
			rankingItem.setContent(contentForm);
			rankingList.addItem(rankingItem);

			rankingItem.setContent(contentForm);
			
			//设置一下父类
			rankingList.parent = this;
		}
		
		//插入数据为0的条目
		if (rankingEntries.size() == 0) {
			rankingList.addItem(Utils.createEmptyItem(rankingList.contentWidth, (byte)(this.screenWidth / 40)));
		} else {
			//添加上一页和下一页选项
			Utils.addPager(rankingList, this.screenWidth, rankingPageCount, rankingPageIndex);
		}
		
		//重新设置位置
		rankingList.setBounds(x, nextY, width, (height + 25) - nextY);
		rankingList.focused = false;
		
	}
	
	/**
	 * 拉取挑战列表当前页的数据
	 */
	private void reloadChallengePage() {
		
		// The loading mask shown here is hidden by ChallengeReloadThread when the rebuild
		// finishes.
		Resources.showLoading();
		//重新加载page数据
		new ChallengeReloadThread(this).start();
	}
	
	private void reloadRankingPage() {
		
		Resources.showLoading();
		//重新加载page数据
		new RankingReloadThread(this).start();
	}
	
	public final void onBack() {
		Resources.instance.state = 0;
	}
	
	/**
	 * Lets ChallengeReloadThread run the private page load on this screen.
	 */
	static void reloadLevelData(ChallengeListScreen currentScreen) {
		currentScreen.loadLevelData();
	}
	
	static void reloadRankingData(ChallengeListScreen currentScreen) {
		// The requested ranking page is then replaced by the reported pageIndex, as loadLevelData
		// does for challenges.
		currentScreen.rankingEntries = Resources.loadRankings(currentScreen.rankingPage, currentScreen.rankingPageSize);
		currentScreen.rankingPageCount = Resources.pageCount;
		currentScreen.rankingPageIndex = Resources.pageIndex;
		
		currentScreen.rankingPage = currentScreen.rankingPageIndex;
	}
}
