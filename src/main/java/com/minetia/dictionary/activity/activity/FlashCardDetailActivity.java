/*
 * Shows one flash-card chapter and its child lists in a swipeable list with a header row, and lets
 * the user create, rename, delete, move and share those lists. The opening screen hands the data
 * over through the static setChapterWithLessons methods, and init reads that data once. Database
 * changes run on an IO thread, then update mLessons and the adapter on the main thread.
 * isInMultiableEdit and mSelectedLesson drive the multi-select bar, and isEditedData makes onStop
 * broadcast a refresh to the flash-card list fragment. A broadcast on Action_Refresh only raises
 * isNeedRefresh, so the counts are reloaded at the next onResume.
 */
package com.minetia.dictionary.activity.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvedex.commonadapter.BaseItemAdapter;
import com.minetia.common.membership_v2.GBMemberShip_V2;
import com.minetia.common.platforms.GBUserInfo;
import com.minetia.common.platforms.errorkey.PlatformErrorKeys;
import com.minetia.core.util.ActivityUtil;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.UI.dialog.TipsDialog;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.FlashCardBean;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.dictionary.view.DicPopupView;
import com.minetia.dictionary.view.Swipelistview.SwipeMenu;
import com.minetia.dictionary.view.Swipelistview.SwipeMenuCreator;
import com.minetia.dictionary.view.Swipelistview.SwipeMenuItem;
import com.minetia.dictionary.view.Swipelistview.SwipeMenuListView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.Collection;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlashCardDetailActivity extends BaseActivity {
	/**
	 * Broadcast action that marks this screen as stale; mReceiver listens for it from the end of
	 * init until onDestroy.
	 */
	public static String Action_Refresh = "FlashCardDetailActivity_Action_Refresh";

	@BindView(R.id.rvContent) SwipeMenuListView rvContent;
	@BindView(R.id.tvCreateSubList) TextView tvCreateSubList;

	/**
	 * Adapter for the main list. Position 0 is the header set in configHeaderView, so list
	 * position p shows mLessons index p - 1.
	 */
	protected final FlashCardDetailAdapter mAdapter = new FlashCardDetailAdapter(null);
	protected final SafeArrayList<FlashCardBean> mLessons = new SafeArrayList<>();
	/**
	 * Target chapters offered in the move popup; only the three-argument setChapterWithLessons
	 * fills them.
	 */
	protected final SafeArrayList<FlashCardBean> mMyChapters = new SafeArrayList<>();

	protected FlashCardBean mChapter;//该list在的父目录

	@BindView(R.id.tvSelectAll) TextView tvSelectAll;
	@BindView(R.id.tvMoveTo) TextView tvMoveTo;
	@BindView(R.id.tvRemove) TextView tvRemove;
	@BindView(R.id.tvEditCancel) View tvEditCancel;
	@BindView(R.id.vEditBar) View vEditBar;
	@BindView(R.id.ivBack) View ivBack;
	@BindView(R.id.ivEdit) View ivEdit;

	@BindView(R.id.pvMove) DicPopupView pvMove;

	/**
	 * True while the multi-select edit bar is open; bindDataToItemView reads it to choose between
	 * checkbox rows and rows that open the list.
	 */
	protected boolean isInMultiableEdit=false;

	@BindView(R.id.vBgShare) View vBgShare;
	@BindView(R.id.llShare) View llShare;
	private ValueAnimator shareAnimator;

	/**
	 * Lesson whose swipe edit item was tapped; editLesson renames it when the name editor returns.
	 */
	private FlashCardBean mEditingLesson;

	/**
	 * Lessons ticked in multi-select mode; Move and Remove copy this list and clear it before
	 * calling the database.
	 */
	private final SafeArrayList<FlashCardBean> mSelectedLesson = new SafeArrayList<>();

	/**
	 * One-shot hand-off from the opener: either a Pair of chapter and lessons, or a three-item
	 * list of chapter, lessons and my chapters. It must be set before the activity starts, and
	 * init clears it after reading it.
	 */
	private static Object staticInitData;

	public static void setChapterWithLessons(FlashCardBean chapter, ArrayList<FlashCardBean> lessons) {
		staticInitData = new Pair<>(chapter, lessons);
	}

	/**
	 * Packs the values in a fixed order (0 chapter, 1 lessons, 2 my chapters), which is the order
	 * init uses to read them back by index.
	 */
	public static void setChapterWithLessons(FlashCardBean chapter, ArrayList<FlashCardBean> lessons, ArrayList<FlashCardBean> myChapters) {
		ArrayList list = new ArrayList();
		list.add(chapter);
		list.add(lessons);
		list.add(myChapters);
		staticInitData = list;
	}

	/**
	 * View type for rows the user owns; only these rows get the edit and remove swipe items, and a
	 * checkbox in multi-select mode.
	 */
	private final int DISPLAY_MINE = 199;
	/**
	 * Set after a successful create, rename, delete or move, so that onStop tells the flash-card
	 * list to reload.
	 */
	private boolean isEditedData = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flashcarddetail);
		ButterKnife.bind(this, findViewById(android.R.id.content));
		findViewById(android.R.id.content).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			// Runs once, after the first layout but before the first draw, so llShare already has
			// the measured height that showShareView reads later. Returning false skips that
			// frame, so the panel is first drawn already hidden.
			@Override public boolean onPreDraw() {
				((View) vBgShare).setVisibility(View.GONE);
				llShare.setVisibility(View.GONE);
				findViewById(android.R.id.content).getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});

		init();
	}

	@Override protected void onResume() {
		super.onResume();
		// The receiver only sets the flag, so the reload waits until the screen is back in the
		// foreground.
		if (isNeedRefresh) {
			refresh();
		}
	}

	private boolean isNeedRefresh = false;

	/**
	 * Clears the flag first. It then recounts the characters of every lesson on an IO thread and
	 * redraws the list with the new counts on the main thread.
	 */
	private void refresh() {
		isNeedRefresh = false;
		showLoading();
		Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
			@Override public void call(Subscriber<? super Object> subscriber) {
				for (FlashCardBean mLesson : mLessons) {
					mLesson.count = DataManageFactory.getDataManageInstance(0).getCharacterListCount(mLesson.syncId);
				}
				subscriber.onNext(null);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
			@Override public void call(Object o) {
				hideLoading();
				mAdapter.setDataSet(mLessons);
				rvContent.getAdapter().notifyDataSetChanged();
			}
		});

	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			isNeedRefresh = true;
		}
	};

	/**
	 * The hand-off data is read first because configHeaderView and the adapter's view types both
	 * read mChapter. The receiver is registered last.
	 */
	protected void init() {

		if (staticInitData != null) {
			// A Pair comes from the two-argument setter, so no move targets are filled in this
			// case.
			if (staticInitData instanceof Pair) {
				Pair pair = (Pair) staticInitData;
				mLessons.addAll((Collection<? extends FlashCardBean>) pair.second);
				mChapter = ((FlashCardBean) pair.first);
			} else if (staticInitData instanceof ArrayList) {
				ArrayList list = (ArrayList) staticInitData;
				mChapter = (FlashCardBean) list.get(0);
				mLessons.addAll((Collection<? extends FlashCardBean>) list.get(1));
				mMyChapters.addAll((Collection<? extends FlashCardBean>) list.get(2));
			}
			staticInitData = null;
			// Chapters other than user groups get the create button collapsed to zero height and
			// the edit icon hidden, so they offer neither list creation nor multi-select.
			if (mChapter.cardType != FlashCardBean.CardType.USER_GROUP) {
				tvCreateSubList.getLayoutParams().height = 0;//隐藏“创建list”按钮
				ivEdit.setVisibility(View.INVISIBLE);
			}
		} else {
			// Re-created (after a rotation or a restored process) without the data its opener
			// handed on: the screen closes, and an empty chapter lets the rest of init run.
			finish();
			mChapter = new FlashCardBean();
		}

		//滑动栏设置
		rvContent.setMenuCreator(new SwipeMenuCreator() {
			@Override public void create(SwipeMenu menu) {
				// The menu is built per view type. The header and DISPLAY rows get no items, so
				// only user-owned rows can be swiped open.
				if (menu.getViewType() != DISPLAY_MINE) {
					return;
				}
				SwipeMenuItem menuItem = new SwipeMenuItem(FlashCardDetailActivity.this);
				menuItem.setIcon(R.drawable.icon_swipe_edit);
				menuItem.setBackground(R.color.green_173_200_95);
				menuItem.setWidth(BaseUtils.dp2px(FlashCardDetailActivity.this, 60));
				menuItem.setTitle(localStr("app_button_edit"));
				menuItem.setTitleColor(getResources().getColor(com.belvirel.core.api.R.color.white));
				menuItem.setTitleSize(12);
				menu.addMenuItem(menuItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(FlashCardDetailActivity.this);
				deleteItem.setIcon(R.drawable.icon_swpie_delete);
				deleteItem.setBackground(R.color.flat_color);
				deleteItem.setTitle(localStr("app_button_remove"));
				deleteItem.setTitleColor(getResources().getColor(com.belvirel.core.api.R.color.white));
				deleteItem.setTitleSize(12);
				deleteItem.setWidth(BaseUtils.dp2px(FlashCardDetailActivity.this, 60));
				menu.addMenuItem(deleteItem);
			}
		});
		rvContent.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Type 4 is the header row, which has no lesson behind it.
				if (menu.getViewType() == 4) {
					return;
				}
				// Shift by one for the header: swiping the second lesson gives position 2, which
				// is mLessons index 1.
				final FlashCardBean bean = mLessons.get(position - 1);
				// Index 0 and index 1 follow the order in which the menu creator added the edit
				// item and then the remove item.
				if (index == 0) {//编辑
					mEditingLesson = bean;
					Intent intent = new Intent(FlashCardDetailActivity.this, EditFlashCardNameActivity.class);
					// Mode 2 asks the name editor to rename; onActivityResult reads the mode back
					// to choose editLesson over createLesson.
					intent.putExtra("Key_Mode", 2);
					intent.putExtra("Key_Title", getString(R.string.app_button_edit));
					intent.putExtra("Key_Name", bean.title);
					startActivityForResult(intent, 168);
				} else if (index == 1) {//删除
					// Deletes the group by its syncId on an IO thread. The row is dropped from
					// mLessons only when the database reports success.
					Observable.just(bean).flatMap(new Func1<FlashCardBean, Observable<Boolean>>() {
						@Override public Observable<Boolean> call(FlashCardBean flashCardBean) {
							return Observable.just(DataManageFactory.getDataManageInstance(0).deleteGroup(flashCardBean.syncId));
						}
					}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
						@Override public void onCompleted() {
						}

						@Override public void onError(Throwable e) {

						}

						@Override public void onNext(Boolean aBoolean) {
							if (aBoolean) {
								mLessons.remove(bean);
								mAdapter.setDataSet(mLessons);
								rvContent.getAdapter().notifyDataSetChanged();
								isEditedData = true;
							}
						}
					});
				}
			}
		});
		rvContent.setLayoutManager(new LinearLayoutManager(this));
		// The header is set on mAdapter before the adapter is attached, so position 0 is the
		// header from the first layout on.
		configHeaderView();
		rvContent.setAdapter(mAdapter);
		mAdapter.setDataSet(mLessons);
		rvContent.getAdapter().notifyDataSetChanged();

		tvCreateSubList.setText("+ " + getString(R.string.study_btn_createsublist));
		tvSelectAll.setText(localStr(""));
		tvMoveTo.setText(localStr("common_btn_moveto") + " " + localStr("common_txt_trdots"));
		tvRemove.setText(localStr("app_button_remove"));
		tvMoveTo.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				pvMove.show();
			}
		});
		tvRemove.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onSelectedRemove();
			}
		});
		configSelectOperateText();

		// The move popup's list is built only when move targets were handed over. Tapping a
		// chapter in it makes that chapter the new parent of the selected lessons.
		if (!mMyChapters.isEmpty()) {
			final RecyclerView pvContent = (RecyclerView) pvMove.getContentView().findViewById(R.id.rvContent);
			pvContent.setLayoutManager(new LinearLayoutManager(this));
			BaseItemAdapter<FlashCardBean> baseItemAdapter = new BaseItemAdapter<FlashCardBean>(null) {
				@Override protected void bindDataToItemView(BaseViewHolder holder, final FlashCardBean item, int position) {
					// The word-count column is made invisible in the popup, so each row shows only
					// the chapter title.
					holder.itemView.findViewById(R.id.tvWords).setVisibility(View.INVISIBLE);
					((TextView) holder.itemView.findViewById(R.id.tvName)).setText(item.title);
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							onSelectedMoveToChapter(item);
						}
					});
				}

				@Override public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flashcard, parent, false);
					return new BaseViewHolder(view);
				}
			};
			baseItemAdapter.setDataSet(mMyChapters);
			pvContent.setAdapter(baseItemAdapter);
			baseItemAdapter.loadItemsAndNotify(mMyChapters);
		}


		// This also runs on the finish() path above, so the unregister call in onDestroy always
		// has a matching registration.
		registerReceiver(mReceiver, new IntentFilter(Action_Refresh));
	}

	@Override protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Copies the selection and clears it at once, so the bar returns to its empty state while the
	 * move runs. changeMyGroupsParent then gives all the copied syncIds the parent item on an IO
	 * thread. On success the moved lessons leave this chapter's list and the popup closes.
	 */
	public void onSelectedMoveToChapter(final FlashCardBean item) {
		final ArrayList<FlashCardBean> tmpSelected = new ArrayList<>(mSelectedLesson);
		mSelectedLesson.clear();
		configSelectOperateText();
		Observable.just(item).flatMap(new Func1<FlashCardBean, Observable<Boolean>>() {
			@Override public Observable<Boolean> call(FlashCardBean o) {
				ArrayList<String> syncIds = new ArrayList<>();
				for (FlashCardBean flashCardBean : tmpSelected) {
					syncIds.add(flashCardBean.syncId);
				}
				return Observable.just(DataManageFactory.getDataManageInstance(0).changeMyGroupsParent(syncIds, o.syncId));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
			@Override public void call(Boolean aBoolean) {
				if (aBoolean) {
					mLessons.removeAll(tmpSelected);
					pvMove.dismiss();
					mAdapter.setDataSet(mLessons);
					rvContent.getAdapter().notifyDataSetChanged();
					isEditedData = true;
				}
			}
		}, new Action1<Throwable>() {
			@Override public void call(Throwable throwable) {
			}
		});
	}

	/**
	 * The flag is not reset here, so once data has changed, each later stop sends the broadcast
	 * again.
	 */
	@Override protected void onStop() {
		super.onStop();
		if (isEditedData) {
			sendBroadcast(new Intent(NewStudyFlashCardFragment.Action_Refresh));
		}
	}

	/**
	 * Follows the same copy-then-clear pattern as onSelectedMoveToChapter. The syncIds of the
	 * copied selection go to one deleteGroups call, and the lessons leave the list only if that
	 * call returns true. With nothing selected, an empty id list is passed on.
	 */
	public void onSelectedRemove() {
		final ArrayList<FlashCardBean> tmpSelected = new ArrayList<>(mSelectedLesson);
		mSelectedLesson.clear();
		configSelectOperateText();
		Observable.just(tmpSelected).map(new Func1<ArrayList<FlashCardBean>, ArrayList<String>>() {
			@Override public ArrayList<String> call(ArrayList<FlashCardBean> flashCardBeen) {
				SafeArrayList<String> names = new SafeArrayList<>();
				for (FlashCardBean flashCardBean : flashCardBeen) {
					names.add(flashCardBean.syncId);
				}
				return names;
			}
		}).flatMap(new Func1<ArrayList<String>, Observable<Boolean>>() {
			@Override public Observable<Boolean> call(ArrayList<String> names) {
				return Observable.just(DataManageFactory.getDataManageInstance(0).deleteGroups(names));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
			@Override public void call(Boolean aBoolean) {
				if (aBoolean) {
					mLessons.removeAll(tmpSelected);
					mAdapter.setDataSet(mLessons);
					rvContent.getAdapter().notifyDataSetChanged();
					isEditedData = true;
				}
			}
		}, new Action1<Throwable>() {
			@Override public void call(Throwable throwable) {
			}
		});
	}

	@OnClick(R.id.ivBack) public void onClickBack() {
		goBack();
	}

	/**
	 * Called from a row's checkbox click. Each change re-runs configSelectOperateText, so the
	 * bar's text and colours follow the selection.
	 */
	public void addLesson(FlashCardBean lesson) {
		mSelectedLesson.add(lesson);
		configSelectOperateText();
	}

	public void removeLesson(FlashCardBean lesson) {
		mSelectedLesson.remove(lesson);
		configSelectOperateText();
	}

	/**
	 * Has two states, keyed on whether anything is selected. With nothing selected, the button
	 * reads Select all, copies every lesson into the selection, and Move and Remove are grey.
	 * Otherwise it reads Unselect all and the labels turn red. Each click re-runs this method, so
	 * the button flips between the two states.
	 */
	protected void configSelectOperateText() {
		if (BaseUtils.isNullOrEmpty(mSelectedLesson)) {
			tvSelectAll.setText(localStr("webcart_text_selectall"));
			tvSelectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedLesson.clear();
					mSelectedLesson.addAll(mLessons);
					configSelectOperateText();
					rvContent.getAdapter().notifyDataSetChanged();
				}
			});
			tvMoveTo.setTextColor(getResources().getColor(R.color.gray_215_215_215));
			tvRemove.setTextColor(getResources().getColor(R.color.gray_215_215_215));
		} else {
			tvSelectAll.setText(localStr("common_btn_unselectall"));
			tvSelectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedLesson.clear();
					configSelectOperateText();
					rvContent.getAdapter().notifyDataSetChanged();
				}
			});
			tvMoveTo.setTextColor(getResources().getColor(R.color.button_red));
			tvRemove.setTextColor(getResources().getColor(R.color.button_red));
		}
	}

	/**
	 * Reverses the bar animation and hides the bar only when the reversal ends. animator is set to
	 * null so the next onClickEdit builds a new one from the current positions.
	 */
	@OnClick(R.id.tvEditCancel) public void onClickEditCancel() {
		tvEditCancel.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		ivEdit.setVisibility(View.VISIBLE);
		//编辑栏动画
		if (animator != null) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					vEditBar.setVisibility(View.GONE);
				}
			});
			animator.reverse();
			animator = null;
		}
		isInMultiableEdit = false;
		rvContent.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Only acts when multi-select is not already open. It swaps the header icons for the cancel
	 * button and redraws the rows as checkboxes.
	 */
	@OnClick(R.id.ivEdit) public void onClickEdit() {
		if (!isInMultiableEdit) {
			isInMultiableEdit = true;
			vEditBar.setVisibility(View.VISIBLE);
			tvEditCancel.setVisibility(View.VISIBLE);
			ivEdit.setVisibility(View.INVISIBLE);
			ivBack.setVisibility(View.GONE);
			vEditBar.setY(tvCreateSubList.getY() + tvCreateSubList.getHeight());
			// The bar starts just below tvCreateSubList and slides up to its top with an
			// overshoot, covering it. For example, a button at y 1000 that is 120 high moves the
			// bar from 1120 to 1000; the int casts drop fractional pixels.
			animator = ValueAnimator.ofFloat((int) vEditBar.getY(), (int) tvCreateSubList.getY());
			animator.setInterpolator(new OvershootInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override public void onAnimationUpdate(ValueAnimator animation) {
					vEditBar.setY((Float) animation.getAnimatedValue());
					vEditBar.postInvalidate();
				}
			});
			animator.start();

			rvContent.getAdapter().notifyDataSetChanged();
		}
	}

	private ValueAnimator animator;

	/**
	 * The checks run in order: login first, then the purchase of the unlimited-list product, and
	 * only then the name editor in mode 1 (create).
	 */
	@OnClick(R.id.tvCreateSubList) public void onClickCreateSubList() {
		if (MemberShipManager.getInstance().needToLogin()) {
			startActivityForResult(new Intent(this, LoginActivity.class), MAIN_LOGIN);
			return;
		}

		if (!IDAO.getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")) {
			buyCreateList();
			return;
		}

		Intent intent = new Intent(this, EditFlashCardNameActivity.class);
		intent.putExtra("Key_Title", getString(R.string.study_btn_createsublist));
		intent.putExtra("Key_Mode", 1);
		startActivityForResult(intent, 168);
	}

	/**
	 * Request 168 with RESULT_OK comes from the name editor: mode 1 creates a list and mode 2
	 * renames mEditingLesson. Every other result, including login and a cancelled 168, goes to
	 * MemberShipManager.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 168 && resultCode == RESULT_OK) {
			int mode = data.getIntExtra("Key_Mode", -1);
			if (mode == 1) {
				String name = data.getStringExtra("Key_Name");
				createLesson(name);
			} else if (mode == 2) {
				String name = data.getStringExtra("Key_Name");
				editLesson(name);
			}
		} else {
			MemberShipManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Creates the group under mChapter on an IO thread. It then builds a USER_CARD bean with id
	 * and tag -1 and its character count, and appends it to the list on the main thread.
	 */
	private void createLesson(final String name) {
		Observable.just(name).flatMap(new Func1<String, Observable<MyGroup>>() {
			@Override public Observable<MyGroup> call(String s) {
				return Observable.just(DataManageFactory.getDataManageInstance(0).createMyGroup(s, mChapter.syncId));
			}
		}).map(new Func1<MyGroup, FlashCardBean>() {
			@Override public FlashCardBean call(MyGroup myGroup) {
				FlashCardBean flashCardBean = new FlashCardBean();
				flashCardBean.cardType = FlashCardBean.CardType.USER_CARD;
				flashCardBean.syncId = myGroup.getSyncID();
				flashCardBean.tag = -1;
				flashCardBean.id = -1;
				// Any title that contains my quick list in any letter case is replaced by one
				// fixed spelling; for example, "MY QUICK LIST 2" becomes "My Quick List".
				if (myGroup.getTitle().toLowerCase().contains("my quick list")) {
					myGroup.setTitle("My Quick List");
				}
				flashCardBean.title = myGroup.getTitle();
				flashCardBean.count = DataManageFactory.getDataManageInstance(0).getCharacterListCount(myGroup.getSyncID());
				return flashCardBean;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FlashCardBean>() {
			@Override public void call(FlashCardBean bean) {
				mLessons.add(bean);
				mAdapter.setDataSet(mLessons);
				rvContent.getAdapter().notifyDataSetChanged();
				isEditedData = true;
			}
		}, new Action1<Throwable>() {
			@Override public void call(Throwable throwable) {
			}
		});
	}

	/**
	 * Renames the group behind mEditingLesson. The title in memory changes only after the database
	 * reports success, so the row and the stored name stay in step.
	 */
	private void editLesson(final String name) {
		Observable.just(name).flatMap(new Func1<String, Observable<Boolean>>() {
			@Override public Observable<Boolean> call(String s) {
				return Observable.just(DataManageFactory.getDataManageInstance(0).editMyGroup(mEditingLesson.syncId, name));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
			@Override public void call(Boolean aBoolean) {
				if (aBoolean) {
					mEditingLesson.title = name;
					rvContent.getAdapter().notifyDataSetChanged();
					isEditedData = true;
				}
			}
		});
	}

	/**
	 * Builds the header: the chapter title and word count, a creator line for user groups when
	 * logged in, and a share button. The creator line uses the nickname, or the user name when the
	 * nickname is null.
	 */
	protected void configHeaderView() {
		ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_header_flashcarddetail, (ViewGroup) findViewById(android.R.id.content), false);

		((TextView) v.findViewById(R.id.tvTitle)).setText(mChapter.title);
		((TextView) v.findViewById(R.id.tvWords)).setText(String.format(getString(R.string.flashcard_txt_xwords), "" + mChapter.count));

		if (mChapter.cardType == FlashCardBean.CardType.USER_GROUP) {
			if (!MemberShipManager.getInstance().needToLogin()) {
				((TextView) v.findViewById(R.id.tvCreater)).setText("By " + (MemberShipManager.getInstance().getUserInfo().getNickName() == null ?
						MemberShipManager.getInstance().getUserInfo().getUserName() : MemberShipManager.getInstance().getUserInfo().getNickName()));
			}
		}

		// Sharing needs a login: a guest is sent to LoginActivity instead of the share panel
		// opening.
		v.findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (MemberShipManager.getInstance().needToLogin()) {
					FlashCardDetailActivity.this.startActivityForResult(new Intent(FlashCardDetailActivity.this, LoginActivity.class), MAIN_LOGIN);
				} else {
					onClickShare();
				}
			}
		});

		GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
		// The share button stays hidden unless the chapter is a user group, user info exists and
		// the unlimited-list product has been bought.
		if (mChapter.cardType != FlashCardBean.CardType.USER_GROUP || userInfo == null || !IDAO.getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")) {
			v.findViewById(R.id.tvShare).setVisibility(View.INVISIBLE);
		}

		mAdapter.setHeaderView(v);
	}

	protected class FlashCardDetailAdapter extends BaseItemAdapter<FlashCardBean> {

		public FlashCardDetailAdapter(View v) {
			super(v);
		}

		@Override public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 4) {
				return new BaseViewHolder(mHeaderView);
			}
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flashcard, parent, false);
			return new BaseViewHolder(view);
		}

		/**
		 * The header at position 0 gives 4. In a user group, rows whose syncId differs from the
		 * chapter's are DISPLAY_MINE, and every other row, including all rows of other chapter
		 * types, is DISPLAY. Position 3 reads mDataSet index 2.
		 */
		@Override public int getItemViewType(int position) {
			if (position == 0 && mHeaderView != null) {
				return 4;
			} else if (mChapter != null && mChapter.cardType == FlashCardBean.CardType.USER_GROUP && !mDataSet.get(position - 1).syncId.equals(mChapter.syncId)) {
				return DISPLAY_MINE;
			} else {
				return DISPLAY;
			}
		}

		@Override protected void bindDataToItemView(BaseViewHolder holder, FlashCardBean item, int position) {
			if (FlashCardDetailActivity.this.mAdapter.getItemViewType(position) == 4) {
				return;
			}
			// Reads from mLessons with the same header offset, not from item; every setDataSet
			// call in this class passes mLessons.
			final FlashCardBean lesson = mLessons.get(position - 1);
			holder.setText(R.id.tvName, lesson.title);
			holder.setText(R.id.tvWords, String.format(getString(R.string.flashcard_txt_xwords), "" + lesson.count));

			holder.itemView.setTag(lesson);
			// Recycled rows may still show the arrow or checkbox from an earlier bind, so both are
			// reset before the mode-specific setup.
			holder.itemView.findViewById(R.id.ivArrow).setVisibility(View.GONE);
			holder.itemView.findViewById(R.id.vCheck).setVisibility(View.GONE);

			// In multi-select mode, read-only rows lose their click and owned rows become
			// checkboxes that mirror mSelectedLesson. Both paths return before the arrow is shown.
			if (isInMultiableEdit) {
				if (mAdapter.getItemViewType(position) == DISPLAY) {
					holder.itemView.findViewById(R.id.ivArrow).setVisibility(View.INVISIBLE);
					holder.itemView.setOnClickListener(null);
					return;
				} else if (mAdapter.getItemViewType(position) == DISPLAY_MINE) {
					holder.itemView.findViewById(R.id.vCheck).setVisibility(View.VISIBLE);
					holder.itemView.findViewById(R.id.vCheck).setSelected(mSelectedLesson.contains(lesson));
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							View view = v.findViewById(R.id.vCheck);
							view.setSelected(!view.isSelected());
							if (view.isSelected()) {
								addLesson((FlashCardBean) v.getTag());
							} else {
								removeLesson((FlashCardBean) v.getTag());
							}
						}
					});
					return;
				}
			} else {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						FlashCardBean flashCardBean = (FlashCardBean) v.getTag();

						// Prefixes the syncId with the user's e-mail unless it already contains
						// it. A CARD with syncId 123 becomes email+123, and a USER_CARD becomes
						// email##123 unless its id already holds ##. Other types, guests and users
						// without an e-mail keep the raw id.
						String syncId = flashCardBean.syncId;
						GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
						if (userInfo != null) {
							String email = userInfo.getEmail();
							if (!TextUtils.isEmpty(email)) {
								if (!syncId.contains(email)) {
									if (flashCardBean.cardType == FlashCardBean.CardType.CARD) {
										syncId = email + "+" + syncId;
									} else if (flashCardBean.cardType == FlashCardBean.CardType.USER_CARD) {
										if (!syncId.contains("##")) {
											syncId = email + "##" + syncId;
										}
									}
								}
							}
						}
						bundle.putString("flashSyncId", syncId);
						bundle.putLong("flashId", flashCardBean.id);
						bundle.putString("flashName", flashCardBean.title);
						gotoPager(FlashCardSndActivity.class, bundle);
					}
				});
			}

			// Only reached outside multi-select mode, because both edit-mode paths return earlier.
			holder.itemView.findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * shareAnimator doubles as the open flag: non-null means the panel is showing.
	 */
	public void onClickShare() {
		if (shareAnimator == null) {
			showShareView();
		} else {
			hideShareView();
		}
	}

	private void showShareView() {
		if (shareAnimator == null) {
			vBgShare.setVisibility(View.VISIBLE);
			llShare.setVisibility(View.VISIBLE);

			// Slides the panel from just below the root's bottom edge up until it sits flush with
			// that edge, while the backdrop fades to 0.8 alpha. For example, a root bottom of 1920
			// and a panel height of 400 animate y from 1920 to 1520.
			float startY = findViewById(R.id.rlRoot).getBottom() - llShare.getHeight();
			shareAnimator = ValueAnimator.ofFloat(startY + llShare.getHeight(), startY);
			shareAnimator.setDuration(300);
			shareAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override public void onAnimationUpdate(ValueAnimator animation) {
					llShare.setY((Float) animation.getAnimatedValue());

					vBgShare.setAlpha(animation.getAnimatedFraction() * 0.8f);

					llShare.postInvalidate();
				}
			});
			shareAnimator.start();
		}
	}

	private void hideShareView() {
		if (shareAnimator != null) {
			// Clearing the listeners drops any earlier end listener but keeps the update listener.
			// So the reverse also slides the panel down and fades the backdrop out before the end
			// listener hides both.
			shareAnimator.removeAllListeners();
			shareAnimator.addListener(new AnimatorListenerAdapter() {
				@Override public void onAnimationEnd(Animator animation) {
					vBgShare.setVisibility(View.GONE);
					llShare.setVisibility(View.GONE);
				}
			});
			shareAnimator.reverse();
			shareAnimator = null;
		}
	}

	/**
	 * Checks the Facebook account first. On success the post is issued from a Handler built inside
	 * runOnUiThread, so the Handler uses the main looper, and the loading dialog is shown again
	 * around the post.
	 */
	@OnClick(R.id.llFacebook) public void onClickFB() {

		showLoadingDialog("shareLoadingDialog", SearchDialog.class);

		MemberShipManager.getInstance().checkThirdPartyOperationVaild(FlashCardDetailActivity.this, GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_Facebook, new MemberShipManager.memberShipCallBack() {
			@Override
			public void timeOut() {
				showFailDialog();
				dismissDialog("shareLoadingDialog");
			}

			@Override
			public void success(Object o) {
				dismissDialog("shareLoadingDialog");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Message 1 is the only case handled; it starts the share of getShareUrl.
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what){
									case 1:
										showLoadingDialog("shareLoadingDialog", SearchDialog.class);
										String url=getShareUrl();
										MemberShipManager.getInstance().postPhotoByThirdParty(url, "", null, FlashCardDetailActivity.this, GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_Facebook, new MemberShipManager.memberShipCallBack() {
											@Override
											public void timeOut() {
												dismissDialog("shareLoadingDialog");
												showFailDialog();
												Log.v("ttt", "Facebook分享超时");
											}

											@Override
											public void success(Object object) {
												dismissDialog("shareLoadingDialog");
												Log.v("ttt", "Facebook分享成功");
											}

											@Override
											public void fail(Object object) {
												dismissDialog("shareLoadingDialog");
												Log.v("GBFacebook", "fail");
												showFailDialog();
												Log.v("ttt", "Facebook分享失败");
											}

											@Override
											public void cancel() {
												dismissDialog("shareLoadingDialog");
												Log.v("GBFacebook", "cancel");
												Log.v("ttt", "Facebook分享取消");
											}
										});
										break;
								}
							}
						}.sendEmptyMessage(1);
					}
				});

			}

			@Override
			public void fail(Object o) {
				dismissDialog("shareLoadingDialog");
				Log.v("ttt", "Facebook检测失败");
			}

			@Override
			public void cancel() {
				dismissDialog("shareLoadingDialog");
				Log.v("GBFacebook", "cancel");
				Log.v("ttt", "Facebook检测取消");
			}
		});
	}

	/**
	 * Same check-then-post flow for Twitter, except the post starts directly in the check callback
	 * and the loading dialog stays up across both steps.
	 */
	@OnClick(R.id.llTwitter) public void onClickTwi() {

		showLoadingDialog("shareLoadingDialog", SearchDialog.class);

		MemberShipManager.getInstance().checkThirdPartyOperationVaild(FlashCardDetailActivity.this, GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_Twitter, new MemberShipManager.memberShipCallBack() {
			@Override
			public void timeOut() {
				dismissDialog("shareLoadingDialog");
				showFailDialog();
				Log.v("ttt", "Twttier检测超时");
			}

			@Override
			public void success(Object o) {
				Log.v("ttt", "Twttier检测通过");
				MemberShipManager.getInstance().postPhotoByThirdParty(getShareUrl(), "", null, FlashCardDetailActivity.this, GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_Twitter, new MemberShipManager.memberShipCallBack() {
					@Override
					public void timeOut() {
						dismissDialog("shareLoadingDialog");
						showFailDialog();
						Log.v("ttt", "Twttier分享超时");
					}

					@Override
					public void success(Object o) {
						dismissDialog("shareLoadingDialog");
						Log.v("ttt", "Twttier分享成功");
					}

					@Override
					public void fail(Object o) {
						dismissDialog("shareLoadingDialog");
						showFailDialog();
						Log.v("ttt", "Twttier分享失败");
					}

					@Override
					public void cancel() {
						dismissDialog("shareLoadingDialog");
						Log.v("ttt", "Twttier分享取消");
					}
				});
			}

			@Override
			public void fail(Object o) {
				dismissDialog("shareLoadingDialog");
				showFailDialog();
				Log.v("ttt", "Twttier检测失败");
			}

			@Override
			public void cancel() {
				dismissDialog("shareLoadingDialog");
				Log.v("ttt", "Twttier检测取消");
			}
		});
	}

	/**
	 * Google+ has no account check. A fail carrying CODE_DEVICE_NOT_SUPPORT gets its own dialog,
	 * and any other fail gets the Google-specific one.
	 */
	@OnClick(R.id.llGoogle)
	public void onClickGoogle() {
		showLoadingDialog("shareLoadingDialog", SearchDialog.class);
		MemberShipManager.getInstance().postPhotoByThirdParty(getShareUrl(), "", null, this, GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_GooglePlus, new MemberShipManager.memberShipCallBack() {
			@Override
			public void timeOut() {
				dismissDialog("shareLoadingDialog");
				showFailDialog();
				Log.v("ttt", "google分享超时");
			}

			@Override
			public void success(Object object) {
				dismissDialog("shareLoadingDialog");
				Log.v("ttt", "google分享成功");
			}

			@Override
			public void fail(Object object) {
				dismissDialog("shareLoadingDialog");
				if (object != null && object.equals(PlatformErrorKeys.CODE_DEVICE_NOT_SUPPORT)) {
					showDeviceNotSupportDialog();
					Log.v("ttt", "google分享 设备不支持");
				} else {
					showGoogleFailDialog();
					Log.v("ttt", "google分享失败");
				}
			}

			@Override
			public void cancel() {
				dismissDialog("shareLoadingDialog");
				Log.v("ttt", "google分享取消");
			}
		});
	}

	/**
	 * Wrapped in runOnUiThread so the share callbacks can call it from any thread. It differs from
	 * showFailDialog only in its content text.
	 */
	public void showGoogleFailDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("title", lanPref.getPreferenceStringValue("app_sharing_txt_sharefailed"));
				bundle.putString("content", lanPref.getPreferenceStringValue("sharing_txt_sharingfailed"));
				bundle.putString("closeButton", lanPref.getPreferenceStringValue("app_btn_ok"));
				showDialog(TipsDialog.class, bundle);
			}
		});

	}

	public void showFailDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("title", lanPref.getPreferenceStringValue("app_sharing_txt_sharefailed"));
				bundle.putString("content", lanPref.getPreferenceStringValue("app_download_txt_infoconnectionproblem5"));
				bundle.putString("closeButton", lanPref.getPreferenceStringValue("app_btn_ok"));
				showDialog(TipsDialog.class, bundle);
			}
		});

	}

	/**
	 * Same runOnUiThread wrapper, with the Google+ device error as its content text.
	 */
	private void showDeviceNotSupportDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("title", lanPref.getPreferenceStringValue("app_sharing_txt_sharefailed"));
				bundle.putString("content", lanPref.getPreferenceStringValue("app_sharing_txt_errorgplus"));
				bundle.putString("closeButton", lanPref.getPreferenceStringValue("app_btn_ok"));
				showDialog(TipsDialog.class, bundle);
			}
		});

	}

	/**
	 * Bound to both the copy-link and the open button: each copies the share URL to the clipboard
	 * and then opens it in the browser.
	 */
	@OnClick({R.id.llCopyLink, R.id.llOpen}) public void onClickCopyLink() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(null, getShareUrl());
		clipboard.setPrimaryClip(clip);

		String url = getShareUrl();
		ActivityUtil.toWebBrowse(this, Uri.parse(url));
	}

	/**
	 * Builds the link from the user id and the URI-encoded chapter syncId. getUserInfo() must be
	 * non-null here; the share button is hidden when there is no user info.
	 */
	private String getShareUrl() {
		return "http://share.example:17272/shareGroupCard.action?userId=" + MemberShipManager.getInstance().getUserInfo().getUserId() + "&syncId=" + Uri.encode(mChapter.syncId);
	}

	/**
	 * Both the cancel button and a tap on the dimmed backdrop close the panel.
	 */
	@OnClick({R.id.cancel, R.id.vBgShare}) public void onClickCancel() {
		hideShareView();
	}

}
