/*
 * Binds one comment record, held as a string-keyed map, to a recycled list row showing avatar,
 * nickname, time, a context line and the comment body. setConvertView reuses the ItemView holder
 * kept in the row's tag. It then picks the context line from commentType and loads the avatar. For
 * comments with @-mentions it rewrites the body and attaches one MyClickableSpan per mentioned
 * user. Avatar, name and mention clicks open OthersPersonAc for the matching user id, while a
 * click on the body is reported to the OnSeckillClick listener. The context, mInflater, mList and
 * getNullData used here all come from BaseAd.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.util.Util;
import com.garteren.widget.RoundImageView60dip;
import com.garteren.widget.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class CommentToAdapter extends BaseAd<Map<String, Object>> {
	/**
	 * Receives body clicks; it must be set through setOnSeckillClick before a row body is tapped,
	 * because the click handler calls it without a null check.
	 */
	private OnSeckillClick onSeckillClick;

	/**
	 * Callback for row actions; this adapter only ever passes type 3, for a click on the comment
	 * body, together with the row position.
	 */
	public interface OnSeckillClick {
		public void onSeckillClick(int position, int type);
	}

	public CommentToAdapter(Context context, List<Map<String, Object>> lists) {
		// Hands the context and the item list to BaseAd, which supplies the context, mInflater and
		// mList used while binding.
		this.setActivity(context, lists);
		notifyDataSetChanged();
	}

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	@Override
	protected View setConvertView(View convertView, final int position) {
		ItemView itemView;
		// Inflate and look up child views only for a fresh row; a recycled row gets its holder
		// back from the tag set below.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.message_comment, null);
			itemView.rivYh = (RoundImageView60dip) convertView
					.findViewById(R.id.riv_yh);
			itemView.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			itemView.tvDate = (TextView) convertView
					.findViewById(R.id.tv_date);
			itemView.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			// 回复
			itemView.tvPlnameContent = (TextView) convertView
					.findViewById(R.id.tv_plname_content);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// The map must hold commentType, plus userId for the click handlers, and
		// replyDeleteChecked wherever a context line is shown; these are read with toString or a
		// boolean cast and no null check.
		final Map<String, Object> entity = mList.get(position);
		// commentType 1 is a reply. The context line quotes the replied-to user's nickname and the
		// replied comment, or shows a deleted notice when replyDeleteChecked is true. It is hidden
		// when there is no replyCommentContent.
		if ("1".equals(Util.getStrFormObj(entity.get("commentType")
				.toString()))) {
			if (entity.get("replyCommentContent") != null) {
				itemView.tvPlnameContent.setVisibility(View.VISIBLE);
				if ((boolean) entity.get("replyDeleteChecked")) {
					itemView.tvPlnameContent.setText("该评论已删除");
				} else {
					itemView.tvPlnameContent.setText(Util
							.getStringNoBlank(entity
									.get("toUserNickname").toString()
									+ "的评论:"
									+ getNullData(entity.get(
											"replyCommentContent")
											.toString())));
				}
			} else {
				itemView.tvPlnameContent.setVisibility(View.GONE);
			}
		} else if ("2".equals(Util.getStrFormObj(entity
				.get("commentType").toString()))) {
			if (entity.get("sourceUserNickname") != null) {
				itemView.tvPlnameContent.setVisibility(View.VISIBLE);
				if ((boolean) entity.get("replyDeleteChecked")) {
					itemView.tvPlnameContent.setText("该评论已删除");
				} else {
					itemView.tvPlnameContent.setText(Util
							.getStringNoBlank("评论"
									+ getNullData(entity
											.get("sourceUserNickname")
											.toString()) + "的歌曲:"
									+ entity.get("sourceTitle")));
				}
			} else {
				itemView.tvPlnameContent.setVisibility(View.GONE);
			}
		} else if ("3".equals(Util.getStrFormObj(entity
				.get("commentType").toString()))) {
			if (entity.get("sourceUserNickname") != null) {
				itemView.tvPlnameContent.setVisibility(View.VISIBLE);
				if ((boolean) entity.get("replyDeleteChecked")) {
					itemView.tvPlnameContent.setText("该评论已删除");
				} else {
					itemView.tvPlnameContent.setText(Util
							.getStringNoBlank("评论"
									+ getNullData(entity
											.get("sourceUserNickname")
											.toString()) + "的歌单:"
									+ entity.get("sourceTitle")));
				}

			} else {
				itemView.tvPlnameContent.setVisibility(View.GONE);
			}
		}
		if (entity.get("userNickname") != null) {
			itemView.tvName.setText(getNullData(entity.get("userNickname").toString()));
		}
		if (entity.get("commentTimeStr") != null) {
			itemView.tvDate.setText(getNullData(entity.get("commentTimeStr").toString()));
		}
		// The avatar's tag holds the full URL last requested for it, so a recycled row that
		// already shows this picture is not loaded again.
		if (entity.get("userHeadlink") != null) {
			if (entity.get("userHeadlink").toString().startsWith("http")) {
				if (!entity.get("userHeadlink").toString().equals(itemView.rivYh.getTag())) {
					ImageLoader.getInstance()
							.displayImage(
									entity.get("userHeadlink").toString(),
									itemView.rivYh, App.getInstance()
											.getHeadImageOptions());
					itemView.rivYh.setTag(entity.get("userHeadlink")
							.toString());
				}
			} else {
				// Values not starting with http are treated as paths. They are prefixed with the
				// fixed image host, both for loading and for the cached tag, so the comparison
				// uses the same full URL.
				if (!("http://img.musicapp.example/"
						+ entity.get("userHeadlink").toString())
						.equals(itemView.rivYh.getTag())) {
					ImageLoader.getInstance()
							.displayImage(
									"http://img.musicapp.example/"
											+ entity.get(
													"userHeadlink")
													.toString(),
											itemView.rivYh,
											App.getInstance()
											.getHeadImageOptions());
					itemView.rivYh
							.setTag("http://img.musicapp.example/"
									+ entity.get("userHeadlink")
									.toString());
				}
			}
		} else {
			// With no head link, a null URI is passed so the loader applies its empty-URI
			// handling, and the tag is cleared so the next real URL always loads.
			ImageLoader.getInstance().displayImage(null, itemView.rivYh, App.getInstance().getHeadImageOptions());
			itemView.rivYh.setTag(null);
		}
		// For replies the body may carry mentions described by the entity's list. Each entry with
		// atUserId supplies atName, the raw token in the text, and name, the display name that
		// replaces it.
		if (Util.getStrFormObj(
				entity.get("commentType").toString())
				.equals("1")) {
			itemView.tvContent.setText(entity.get("commentContent") != null ? Util
					.getStringNoBlank(getNullData(entity.get("commentContent").toString())) : "");
			if (entity.get("list") != null) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> obj = (List<Map<String, Object>>) entity
						.get("list");
				// With a single entry the text is only styled when that entry is a mention;
				// otherwise the plain body is shown.
				if (obj != null && obj.size() > 0) {
					if (obj.size() == 1) {
						if (obj.get(0).get("atUserId") != null) {
							// 处理这种文本@用户
							String str = Util
									.getStringNoBlank(getNullData(entity.get(
											"commentContent").toString()));
							// replace swaps every occurrence of atName, so span positions are
							// found in the rewritten string, not in the raw body.
							for (int i = 0; i < obj.size(); i++) {
								if (obj.get(i).get("atUserId") != null) {
									str = str.replace(
											obj.get(i).get("atName").toString(),
											obj.get(i).get("name").toString());
								}
							}
							SpannableStringBuilder ssb = new SpannableStringBuilder(
									str);
							for (int i = 0; i < obj.size(); i++) {
								if (obj.get(i).get("atUserId") != null) {
									final MyClickableSpan ms = new MyClickableSpan(
											obj.get(i).get("atUserId")
													.toString());
									if (obj.get(i).get("name") != null) {
										if (str.indexOf(obj.get(i).get("name")
												.toString()) != -1) {
											// 处理@后面有空格的
											if (str.indexOf("@"
													+ obj.get(i).get("name")
													+ " ") != -1) {
												int indexOf = str
														.indexOf("@"
																+ obj.get(i)
																		.get("name")
																+ " ");
												int indexOf1 = str
														.indexOf("@"
																+ obj.get(i)
																		.get("name")
																+ " ");
												ssb.setSpan(
														ms,
														indexOf,
														indexOf1
																+ ("@"
																		+ obj.get(
																				i)
																				.get("name")
																				.toString())
																		.length(),
														Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											} else {
												// 处理@后面没有跟空格，但是是末尾的
												try {
													// Without a trailing space, the mention is styled
													// only if it ends the text. "hi @Tom" has length 7
													// and @Tom starts at 3, and 3 + 4 = 7, so the span
													// is 3 to 7; an @name followed directly by other
													// text gets no span.
													int length = str.length();
													int indexOf = str.indexOf("@"
															+ obj.get(i)
																	.get("name")
																	.toString());
													if (length == indexOf
															+ ("@"
																	+ obj.get(
																			i)
																			.get("name")
																			.toString())
																	.length()) {
														int indexOf1 = str
																.indexOf("@"
																		+ obj.get(
																				i)
																				.get("name"));
														int indexOf2 = str
																.indexOf("@"
																		+ obj.get(
																				i)
																				.get("name")
																				.toString());
														ssb.setSpan(
																ms,
																indexOf1,
																indexOf2
																		+ ("@"
																				+ obj.get(
																						i)
																						.get("name")
																						.toString())
																				.length(),
																Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
													}
												} catch (Exception e) {
													// 处理纯姓氏的名字
													ssb.setSpan(
															ms,
															str.indexOf("@"
																	+ obj.get(
																			i)
																	.get("name")),
															str.length(),
															Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
												}

											}
										}
									}
									itemView.tvContent.setText(ssb);
									// Spans only react to taps with a link-aware movement method.
									// Setting one makes the TextView focusable, so focus is
									// switched off again to keep row clicks working.
									itemView.tvContent
											.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
													.getInstance());
									itemView.tvContent.setFocusable(false);
								}
							}
						} else {
							// Single entry that is not a mention: the body is shown as plain text
							// through getNullData and Util.getStringNoBlank.
							String str = Util
									.getStringNoBlank(getNullData(entity.get(
											"commentContent").toString()));
							itemView.tvContent.setText(str);
						}
					} else {
						// 处理这种文本@用户
						String str = Util
								.getStringNoBlank(getNullData(entity.get(
										"commentContent").toString()));
						// Several entries follow the same replace-then-span steps as the
						// single-entry case, but the text and movement method are set once, after
						// all spans are added.
						for (int i = 0; i < obj.size(); i++) {
							if (obj.get(i).get("atUserId") != null) {
								str = str.replace(obj.get(i).get("atName")
										.toString(), obj.get(i).get("name")
										.toString());
							}
						}
						SpannableStringBuilder ssb = new SpannableStringBuilder(
								str);
						for (int i = 0; i < obj.size(); i++) {
							if (obj.get(i).get("atUserId") != null) {
								final MyClickableSpan ms = new MyClickableSpan(
										obj.get(i).get("atUserId").toString());
								if (obj.get(i).get("name") != null) {
									if (str.indexOf(obj.get(i).get("name")
											.toString()) != -1) {
										// 处理@后面有空格的
										if (str.indexOf("@"
												+ obj.get(i).get("name") + " ") != -1) {
											int indexOf = str.indexOf("@"
													+ obj.get(i).get("name")
													+ " ");
											int indexOf1 = str.indexOf("@"
													+ obj.get(i).get("name")
													+ " ");
											ssb.setSpan(
													ms,
													indexOf,
													indexOf1
															+ ("@"
																	+ obj.get(i)
																			.get("name")
																			.toString())
																	.length(),
													Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										} else {
											// 处理@后面没有跟空格，但是是末尾的
											try {
												int length = str.length();
												int indexOf = str.indexOf("@"
														+ obj.get(i)
																.get("name")
																.toString());
												if (length == indexOf
														+ ("@"
																+ obj.get(i)
																		.get("name")
																		.toString())
																.length()) {
													int indexOf1 = str.indexOf("@"
															+ obj.get(i).get(
																	"name"));
													int indexOf2 = str.indexOf("@"
															+ obj.get(i).get(
																	"name")
																	.toString());
													ssb.setSpan(
															ms,
															indexOf1,
															indexOf2
																	+ ("@"
																			+ obj.get(
																					i)
																					.get("name")
																					.toString())
																			.length(),
															Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
												}
											} catch (Exception e) {
												// 处理纯姓氏的名字
												ssb.setSpan(
														ms,
														str.indexOf("@"
																+ obj.get(i)
																		.get("name")),
														str.length(),
														Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											}

										}
									}
								}
								
							}
						}
						itemView.tvContent.setText(ssb);
						itemView.tvContent
								.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
										.getInstance());
						itemView.tvContent.setFocusable(false);
					}
				}
			}
		} else {
			// Non-reply types parse mentions only when the body contains @. The list must then be
			// present, because its size is read without a null check.
			if (entity.get("commentContent") != null && getNullData(entity.get(
					"commentContent").toString()).indexOf("@") != -1) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> obj = (List<Map<String, Object>>) entity
						.get("list");

				// 处理这种文本@用户
				String strs = Util
						.getStringNoBlank(getNullData(entity.get("commentContent")
								.toString()));
				for (int i = 0; i < obj.size(); i++) {
					if (obj.get(i).get("atUserId") != null) {
						strs = strs.replace(obj.get(i).get("atName").toString(),
								obj.get(i).get("name").toString());
					}
				}
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						strs);
				for (int i = 0; i < obj.size(); i++) {
					if (obj.get(i).get("atUserId") != null) {
						final MyClickableSpan ms = new MyClickableSpan(obj.get(i)
								.get("atUserId").toString());
						if (obj.get(i).get("name") != null) {
							if (strs.indexOf(obj.get(i).get("name").toString()) != -1) {
								// 处理@后面有空格的
								if (strs.indexOf("@" + obj.get(i).get("name") + " ") != -1) {
									int indexOf = strs.indexOf("@"
											+ obj.get(i).get("name") + " ");
									int indexOf1 = strs.indexOf("@"
											+ obj.get(i).get("name") + " ");
									ssb.setSpan(
											ms,
											indexOf,
											indexOf1
													+ ("@"
															+ obj.get(i)
																	.get("name")
																	.toString())
															.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								} else {
									// 处理@后面没有跟空格，但是是末尾的
									try {
										int length = strs.length();
										int indexOf = strs.indexOf("@"
												+ obj.get(i).get("name")
														.toString());
										if (length == indexOf
												+ ("@"
														+ obj.get(i).get(
																"name")
																.toString())
														.length()) {
											int indexOf1 = strs.indexOf("@"
													+ obj.get(i).get("name"));
											int indexOf2 = strs.indexOf("@"
													+ obj.get(i).get("name")
															.toString());
											ssb.setSpan(
													ms,
													indexOf1,
													indexOf2
															+ ("@"
																	+ obj.get(i)
																			.get("name")
																			.toString())
																	.length(),
													Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										}
									} catch (Exception e) {
										// 处理纯姓氏的名字
										ssb.setSpan(
												ms,
												strs.indexOf("@"
														+ obj.get(i).get("name")),
												strs.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									}

								}
							}
						}
					}
				}
				itemView.tvContent.setText(ssb);
				itemView.tvContent
						.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
								.getInstance());
				itemView.tvContent.setFocusable(false);
			} else {
				// No @ in the body: the text is shown plainly, and the view is left unchanged when
				// commentContent is absent.
				if (entity.get("commentContent") != null) {
					itemView.tvContent.setText(getNullData(entity.get("commentContent").toString()));
				}
			}
		}

		// 头像跳转到他人页面
		itemView.rivYh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is built fresh on each bind, so it reads the userId of the entity
				// this row now shows, not that of an earlier recycled entry.
				Intent intent = new Intent(context, OthersPersonAc.class);
				intent.putExtra("targetUserId",
						entity.get("userId").toString());
				context.startActivity(intent);
			}
		});
		// A name click does the same as an avatar click: it opens OthersPersonAc with the
		// commenter's userId.
		itemView.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OthersPersonAc.class);
				intent.putExtra("targetUserId",
						entity.get("userId").toString());
				context.startActivity(intent);
			}
		});
		itemView.tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Body taps are passed to the owner as type 3, together with the position captured
				// at this bind.
				onSeckillClick.onSeckillClick(position, 3);
			}
		});
		return convertView;
	}

	/**
	 * Holder kept in the row's tag so that findViewById runs once per inflated row.
	 */
	class ItemView {
		RoundImageView60dip rivYh;

		TextView tvName;

		TextView tvDate;

		// 回复评论
		TextView tvPlnameContent;

		TextView tvContent;
	}

	/**
	 * Span for one mention; it holds the mentioned user's id and opens that user's page when
	 * tapped.
	 */
	class MyClickableSpan extends ClickableSpan {
		private String userId;

		public MyClickableSpan(String userId) {
			this.userId = userId;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Overridden without calling super, so the mention only gets index_color and none of
			// ClickableSpan's default link colour or underline.
			ds.setColor(context.getResources().getColor(R.color.index_color));
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, OthersPersonAc.class);
			intent.putExtra("targetUserId", userId);
			context.startActivity(intent);
		}

	}
}
