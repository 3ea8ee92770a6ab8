/*
 * Shows the signed-in user's referral screen: a greeting chosen by time of day, their own referral
 * code, any code they applied, and their reward point balance converted to rupees. onCreate reads
 * the session from the appSession preferences. loadUserPoints then fetches the user's point record
 * and calls loadPointValue to fetch the conversion rate, after which showPoints renders the
 * balance. The point history is held in pointsDetails and sourceTypes, which both the details
 * sheet and the how-to-earn sheet read. The how-to-earn sheet merges that history into flags in
 * the claimSp preferences, and showClaimDialog, sendToWhatsApp and claimReward move each
 * reviewable reward from Claim to pending to Success.
 */
package com.fenbevex.golibrary.coupons.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferEarn extends AppCompatActivity {
    /**
     * mainLayout holds the points content and is shown only after a point load ends.
     * notFoundLayout is shown during loading and after a failure, together with the progress bar
     * or the try-again button. appliedCouponLayout is made visible only when the server reports a
     * non-empty use_code.
     */
    LinearLayout mainLayout, notFoundLayout, appliedCouponLayout;
    ProgressBar progressBar;
    TextView nameText, pointsRsText, pointsUsageText, appliedCodeText, selfCodeText, shareText, howToEarnText;
    /**
     * Read from the "uid" preference in onCreate, or an empty string if absent, and sent as u_id
     * or user_id in every request.
     */
    String userId;
    ProgressDialog progressDialog;
    /**
     * Holds the most recently shown sheet. Both showPointsDetails and showHowToEarn replace it,
     * and their close buttons dismiss whatever it holds at the moment of the click.
     */
    BottomSheetDialog bottomSheet;
    /**
     * Parallel lists rebuilt on each successful load: index i of pointsDetails is the display line
     * and index i of sourceTypes is the raw get_from code of the same history entry.
     */
    List<String> pointsDetails = new ArrayList<>(), sourceTypes = new ArrayList<>();
    Button tryAgainButton;
    /**
     * Points of each mem_rvw history entry. memberReviewTotal is their sum, which showHowToEarn
     * compares against 250 to decide whether member reviews count as done.
     */
    List<Integer> memberReviewPoints;
    int memberReviewTotal = 0;
    ImageView pointsIcon;

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow goes through onBackPressed, which only finishes this activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_refer_earn);
        // requireNonNull throws if the theme supplies no action bar, so the two unchecked calls
        // below only run when one exists.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.rfr_ern));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The name and self code come from local preferences so the screen can show them before
        // any network reply arrives.
        SharedPreferences sp = this.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = sp.getString("uid", "");
        String name = sp.getString("name", "");
        String selfCode = sp.getString("selfCode", "");
        bindViews();
        // Picks one of four greeting string resources by the hour 0–23. The ranges 0–11, 12–15,
        // 16–20 and 21–23 cover every hour, so exactly one branch runs. For example, at 14:30
        // HOUR_OF_DAY is 14, so R.string.ga is put before the name.
        Calendar cal = Calendar.getInstance();
        int tod = cal.get(Calendar.HOUR_OF_DAY);
        if (tod >= 0 && tod < 12) {
            nameText.setText(getResources().getString(R.string.gm) + name);
        } else if (tod >= 12 && tod < 16) {
            nameText.setText(getResources().getString(R.string.ga) + name);
        } else if (tod >= 16 && tod < 21) {
            nameText.setText(getResources().getString(R.string.ge) + name);
        } else if (tod >= 21 && tod < 24) {
            nameText.setText(getResources().getString(R.string.gn) + name);
        }
        // Shows the stored code at once; loadUserPoints later overwrites this view with the
        // server's referral_code.
        selfCodeText.setText(selfCode);
        // Starts the network load, which hides the main layout until a reply arrives.
        loadUserPoints();

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // Joins resource strings around the self code and the package name. It uses the
                // code read from preferences in onCreate, not the one loadUserPoints may later put
                // into selfCodeText.
                String mess = getResources().getString(R.string.hey_rfr) + selfCode + getResources().getString(R.string.we_get_bonus) + getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + mess);
                // createChooser always shows the app picker, even if the user has chosen a default
                // app for plain-text shares.
                startActivity(Intent.createChooser(sendIntent, "Refer using"));
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the whole load from the start, including the loading state.
                loadUserPoints();
            }
        });
        howToEarnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToEarn();
            }
        });
        pointsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is empty before the first load completes, after a failed parse, or when
                // the server returns no history; in those cases a message is shown instead of an
                // empty sheet.
                if (pointsDetails.size() == 0) {
                    AddMember.showMessage(ReferEarn.this, getResources().getString(R.string.log_not_avlbl), "e");
                } else {
                    showPointsDetails();
                }
            }
        });
    }

    /**
     * Posts a reward claim for one of three types and shows a blocking progress dialog until
     * Volley answers. On success it shows a non-cancelable dialog with the server's msg. Closing
     * that dialog restarts this activity so loadUserPoints fetches the updated history.
     */
    private void claimReward(final String type) {
        progressDialog = new ProgressDialog(ReferEarn.this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/reward_point.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser jsonResponseParser = new JsonResponseParser(response);
                JSONObject result = jsonResponseParser.parse();
                try {
                    // The server signals success with the string "false" in the error field, not a
                    // JSON boolean.
                    if (result.getString("error").equals("false")) {
                        final Dialog dialog = new Dialog(ReferEarn.this);
                        dialog.setContentView(R.layout.dialog_pts_success);
                        dialog.setCancelable(false);
                        TextView dmsg = dialog.findViewById(R.id.tv_msg);
                        ImageView dok = dialog.findViewById(R.id.iv_close);
                        dmsg.setText(result.getString("msg"));
                        dok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Finishes and relaunches with the same intent, so onCreate runs
                                // again and reloads points and history from scratch.
                                finish();
                                startActivity(getIntent());
                            }
                        });
                        dialog.show();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        AddMember.showMessage(ReferEarn.this, result.getString("error_msg"), "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(ReferEarn.this, getResources().getString(R.string.log_not_avlbl), "e");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(ReferEarn.this, getResources().getString(R.string.log_not_avlbl), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("u_id", userId);
                if (type.equalsIgnoreCase("video")) {
                    params.put("points", "100");
                    params.put("type", "video");
                } else if (type.equalsIgnoreCase("admin")) {
                    params.put("points", "50");
                    params.put("type", "adm_rvw");
                } else if (type.equalsIgnoreCase("member")) {
                    params.put("points", "25");
                    params.put("type", "mem_rvw");
                    // Clearing the member flag makes showHowToEarn show Claim again for member
                    // reviews until the 250-point total marks them done, so they can be claimed
                    // repeatedly.
                    SharedPreferences claimedPref = ReferEarn.this.getSharedPreferences("claimSp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = claimedPref.edit();
                    editor.putString("ptMemberRv", "");
                    editor.apply();
                    editor.commit();
                }
                return params;
            }
        };
        // retry rethrows the error, so a timeout or failure goes straight to the error listener
        // with no second attempt. The single attempt may wait up to 50000 ms.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        ScreenQueue.of(ReferEarn.this).add(stringRequest);

    }

    private void showPointsDetails() {
        // Inflated without a parent because the view is handed to the BottomSheetDialog below,
        // which supplies its own container.
        View sheetView = getLayoutInflater().inflate(R.layout.popup_pt_details, null);
        ListView ptList = sheetView.findViewById(R.id.pts_list);
        // Binds each history string into tv_pts of item_ptlist. The adapter keeps the list object
        // current at open time, so a later reload, which assigns new lists, doesn't change a sheet
        // already open.
        ptList.setAdapter(new ArrayAdapter(this, R.layout.item_ptlist, R.id.tv_pts, pointsDetails));
        sheetView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheet.dismiss();
            }
        });
        sheetView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheet.dismiss();
            }
        });
        // Assigned after the listeners above are set; they read the field only when clicked, so
        // they dismiss this sheet.
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }


    /**
     * send is "no" when the reward is unclaimed and "yes" when its flag is pending; type picks the
     * video icon and texts or the star, which admin and member share. The button labels set here
     * also drive the click handlers below, which compare button text, so renaming a label changes
     * behaviour.
     */
    private void showClaimDialog(final String type, final String send, final BottomSheetDialog sheet) {
        final Dialog dialog = new Dialog(ReferEarn.this);
        dialog.setContentView(R.layout.dialog_claimreview);
        dialog.setCancelable(false);
        ImageView iv = dialog.findViewById(R.id.img);
        TextView h1 = dialog.findViewById(R.id.header);
        TextView h2 = dialog.findViewById(R.id.header1);
        Button cancle = dialog.findViewById(R.id.btn_cancle);
        Button ok = dialog.findViewById(R.id.btn_ok);
        // Unclaimed state: Later closes the prompt and Send opens the chat.
        if (send.equalsIgnoreCase("no")) {
            if (type.equalsIgnoreCase("video")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_video));
                h1.setText(getResources().getString(R.string.hav_u_md_vdo));
                h2.setText(getResources().getString(R.string.send_us_vdo));
                cancle.setText("Later");
                ok.setText("Send");
            } else {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                h1.setText(getResources().getString(R.string.hav_u_rwd));
                h2.setText(getResources().getString(R.string.send_rvw_ss));
                cancle.setText("Later");
                ok.setText("Send");
            }
        } else {
            if (type.equalsIgnoreCase("video")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_video));
                h1.setText(getResources().getString(R.string.vdo_snt_on_wsap));
                h2.setText(getResources().getString(R.string.snt_vdo_on_wsap));
                cancle.setText("Send Again");
                ok.setText("Yes");
            } else {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                h1.setText(getResources().getString(R.string.ss_sent));
                h2.setText(getResources().getString(R.string.sent_th_maje_karo));
                cancle.setText("Send Again");
                ok.setText("Yes");
            }

        }
        // Later only closes the dialog. Send Again also closes the sheet and reopens the chat, and
        // the flag stays pending.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancle.getText().toString().trim().equalsIgnoreCase("Send Again")) {
                    sheet.dismiss();
                    sendToWhatsApp(type);
                }
            }
        });
        // Both outcomes close the sheet first, so the user must reopen how-to-earn to see the new
        // state. Yes, in the pending state, sends the claim to the server. Send, in the unclaimed
        // state, opens the chat, which marks the flag pending.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sheet.dismiss();
                if (ok.getText().toString().trim().equalsIgnoreCase("Yes")) {
                    claimReward(type);
                }
                if (ok.getText().toString().trim().equalsIgnoreCase("Send")) {
                    sendToWhatsApp(type);
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds the earning checklist in two steps. First it copies the server-confirmed sources from
     * sourceTypes into claimSp as "yes". Then it reads the six flags back and styles each row.
     */
    private void showHowToEarn() {
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_howtoearn, null);
        TextView review = sheetView.findViewById(R.id.tv_rv_admin);
        TextView mrvw = sheetView.findViewById(R.id.tv_rv_member);
        TextView vdo = sheetView.findViewById(R.id.tv_rv_video);
        TextView referStatus = sheetView.findViewById(R.id.tv_rv_five);
        TextView subs = sheetView.findViewById(R.id.tv_rv_subs);
        TextView regis = sheetView.findViewById(R.id.tv_rv_register);
        ImageView registerIcon = sheetView.findViewById(R.id.iv_register);
        ImageView adminReviewIcon = sheetView.findViewById(R.id.iv_admin);
        ImageView memberReviewIcon = sheetView.findViewById(R.id.iv_member);
        ImageView videoIcon = sheetView.findViewById(R.id.iv_video);
        ImageView referIcon = sheetView.findViewById(R.id.iv_five);
        ImageView planIcon = sheetView.findViewById(R.id.iv_subs);
        SharedPreferences claimedPref = getSharedPreferences("claimSp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = claimedPref.edit();
        // Flags only move to "yes" here; this loop never resets them, so a source once seen stays
        // Success on later opens. A member review only counts once memberReviewTotal reaches 250,
        // for example ten mem_rvw entries of 25 points each. Below that, the member row keeps
        // whatever it had: empty (shown as Claim) or pending.
        for (int i = 0; i < sourceTypes.size(); i++) {
            if (sourceTypes.get(i).equalsIgnoreCase("self")) {
                editor.putString("ptRegister", "yes");
            }
            if (sourceTypes.get(i).equalsIgnoreCase("adm_rvw")) {
                editor.putString("ptAdminRv", "yes");
            }
            if (sourceTypes.get(i).equalsIgnoreCase("mem_rvw") && memberReviewTotal >= 250) {
                editor.putString("ptMemberRv", "yes");
            }
            if (sourceTypes.get(i).equalsIgnoreCase("video")) {
                editor.putString("ptVideo", "yes");
            }
            if (sourceTypes.get(i).equalsIgnoreCase("ref")) {
                editor.putString("ptRefer", "yes");
            }
            if (sourceTypes.get(i).equalsIgnoreCase("buy")) {
                editor.putString("ptPlan", "yes");
            }
        }
        // The flags are written before res reads them back below, so the rows reflect this call's
        // merge.
        editor.apply();
        editor.commit();
        final SharedPreferences res = this.getSharedPreferences("claimSp", Context.MODE_PRIVATE);
        String register = res.getString("ptRegister", "");
        String ptAdminRv = res.getString("ptAdminRv", "");
        String ptMemberRv = res.getString("ptMemberRv", "");
        String ptVideo = res.getString("ptVideo", "");
        String ptRefer = res.getString("ptRefer", "");
        String ptPlan = res.getString("ptPlan", "");
        // Registration, referral and plan rows have only two states, Success or blank, and get no
        // click listener, because the user can't claim them from this sheet.
        if (register.equalsIgnoreCase("yes")) {
            regis.setText("Success");
            regis.setTextColor(getResources().getColor(R.color.Green));
            registerIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(regis);
        } else {
            regis.setText("");
            regis.setTextColor(getResources().getColor(R.color.Sky));
            registerIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }
        // Admin review, member review and video rows have three states. "yes" gives green Success
        // with a blink, "pending" gives yellow text, and anything else, including empty, gives
        // Claim with a red icon.
        if (ptAdminRv.equalsIgnoreCase("yes")) {
            review.setText("Success");
            review.setTextColor(getResources().getColor(R.color.Green));
            adminReviewIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(review);
        } else if (ptAdminRv.equalsIgnoreCase("pending")) {
            review.setText("pending");
            review.setTextColor(getResources().getColor(R.color.active_yellow));
            adminReviewIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_pending));
        } else {
            review.setText("Claim");
            review.setTextColor(getResources().getColor(R.color.Sky));
            adminReviewIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }
        if (ptMemberRv.equalsIgnoreCase("yes")) {
            mrvw.setText("Success");
            mrvw.setTextColor(getResources().getColor(R.color.Green));
            memberReviewIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(mrvw);
        } else if (ptMemberRv.equalsIgnoreCase("pending")) {
            mrvw.setText("pending");
            mrvw.setTextColor(getResources().getColor(R.color.active_yellow));
            memberReviewIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_pending));
        } else {
            mrvw.setText("Claim");
            mrvw.setTextColor(getResources().getColor(R.color.Sky));
            memberReviewIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }
        if (ptVideo.equalsIgnoreCase("yes")) {
            vdo.setText("Success");
            vdo.setTextColor(getResources().getColor(R.color.Green));
            videoIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(vdo);
        } else if (ptVideo.equalsIgnoreCase("pending")) {
            vdo.setText("pending");
            vdo.setTextColor(getResources().getColor(R.color.active_yellow));
            videoIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_pending));
        } else {
            vdo.setText("Claim");
            vdo.setTextColor(getResources().getColor(R.color.Sky));
            videoIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }
        if (ptRefer.equalsIgnoreCase("yes")) {
            referStatus.setText("Success");
            referStatus.setTextColor(getResources().getColor(R.color.Green));
            referIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(referStatus);
        } else {
            referStatus.setText("");
            referStatus.setTextColor(getResources().getColor(R.color.Sky));
            referIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }
        if (ptPlan.equalsIgnoreCase("yes")) {
            subs.setText("Success");
            subs.setTextColor(getResources().getColor(R.color.Green));
            planIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(subs);
        } else {
            subs.setText("");
            subs.setTextColor(getResources().getColor(R.color.Sky));
            planIcon.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }
        // The row's text is read at click time. Claim opens the send prompt, and "pending"
        // (matched case-insensitively against "Pending") opens the claim confirmation. Success
        // matches neither branch, so clicking it does nothing.
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (review.getText().toString().trim().equalsIgnoreCase("Claim")) {
                    // bottomSheet is read when the row is clicked, by which time it holds the
                    // sheet created at the end of this method.
                    showClaimDialog("admin", "no", bottomSheet);
                }
                if (review.getText().toString().trim().equalsIgnoreCase("Pending")) {
                    showClaimDialog("admin", "yes", bottomSheet);
                }
            }
        });
        mrvw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mrvw.getText().toString().trim().equalsIgnoreCase("Claim")) {
                    showClaimDialog("member", "no", bottomSheet);
                }
                if (mrvw.getText().toString().trim().equalsIgnoreCase("Pending")) {
                    showClaimDialog("member", "yes", bottomSheet);
                }
            }
        });
        vdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vdo.getText().toString().trim().equalsIgnoreCase("Claim")) {
                    showClaimDialog("video", "no", bottomSheet);
                }
                if (vdo.getText().toString().trim().equalsIgnoreCase("Pending")) {
                    showClaimDialog("video", "yes", bottomSheet);
                }
            }
        });
        sheetView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheet.dismiss();
            }
        });
        sheetView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheet.dismiss();
            }
        });
        // Replaces any earlier sheet reference; the row and button listeners above rely on this
        // field pointing at the sheet now shown.
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    private boolean isWhatsAppInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws NameNotFoundException when no package with this name is
            // installed, which is the only case reported as false.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Must run after setContentView and before any method touches these fields; onCreate calls it
     * before the greeting and the first load.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.pbar);
        mainLayout = findViewById(R.id.llmain);
        notFoundLayout = findViewById(R.id.llnotfound);
        appliedCouponLayout = findViewById(R.id.ll_appliedcp);
        nameText = findViewById(R.id.tv_name);
        pointsRsText = findViewById(R.id.tv_pts_rs);
        pointsUsageText = findViewById(R.id.tv_ptsuse);
        appliedCodeText = findViewById(R.id.tv_cpapplied);
        selfCodeText = findViewById(R.id.tv_selfcode);
        howToEarnText = findViewById(R.id.tv_howtoearn);
        shareText = findViewById(R.id.tv_share);
        tryAgainButton = findViewById(R.id.btn_tryagn);
        pointsIcon = findViewById(R.id.action_points);
    }

    /**
     * Fetches the rupee value per point and the redeem percentage, then renders pointstr. Every
     * failure path falls back to a value of 1 and a usage of 20: a network error, a literal "null"
     * body, an error flag other than "false", or a missing field. So the balance appears whenever
     * this request ends.
     */
    private void loadPointValue(final String pointstr) {
        // Re-applies the loading state because loadUserPoints calls this from inside its own
        // response handler.
        mainLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.POINT_VALUE_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Some replies carry the literal text "null" instead of JSON; that case is treated
                // like a failure and uses the defaults.
                if (response == null || response.equals("null")) {
                    mainLayout.setVisibility(View.VISIBLE);
                    notFoundLayout.setVisibility(View.GONE);
                    showPoints(pointstr, "1", "20");
                } else {
                    JsonResponseParser jsonResponseParser = new JsonResponseParser(response);
                    JSONObject result = jsonResponseParser.parse();
                    try {
                        if (result.getString("error").equals("false")) {
                            mainLayout.setVisibility(View.VISIBLE);
                            notFoundLayout.setVisibility(View.GONE);
                            String point_value = result.getString("point_val");
                            String point_usage = result.getString("point_usage");
                            showPoints(pointstr, point_value, point_usage);
                        } else {
                            mainLayout.setVisibility(View.VISIBLE);
                            notFoundLayout.setVisibility(View.GONE);
                            showPoints(pointstr, "1", "20");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainLayout.setVisibility(View.VISIBLE);
                        notFoundLayout.setVisibility(View.GONE);
                        showPoints(pointstr, "1", "20");
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainLayout.setVisibility(View.VISIBLE);
                notFoundLayout.setVisibility(View.GONE);
                showPoints(pointstr, "1", "20");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", "YOUR_APP_ID");
                return params;
            }
        };
        ScreenQueue.of(ReferEarn.this).add(stringRequest);
    }

    /**
     * Fetches the user's point record as a JSON array. For each element it starts loadPointValue
     * with the total, sets the referral and applied codes, and rebuilds the history lists. The
     * loading state set first stays until loadPointValue answers, a parse fails, or the network
     * errors.
     */
    private void loadUserPoints() {
        mainLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        Map<String, String> arg = new HashMap<>();
        arg.put("user_id", userId);
        Request jsonArrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/user_points.php", new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty array runs no iteration, so the loading state remains with no try-again
                // button.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String pt = jsonObject.getString("total_points");
                        // A blank or "null" total is sent as "0", so showPoints always receives
                        // text it can parse as a number.
                        if (!pt.isEmpty() && !pt.equalsIgnoreCase("null")) {
                            loadPointValue(pt);
                        } else {
                            loadPointValue("0");
                        }
                        String selfCode = jsonObject.getString("referral_code");
                        selfCodeText.setText(selfCode);
                        // The applied-code row appears only when use_code is neither empty nor the
                        // text "null".
                        if (!jsonObject.getString("use_code").isEmpty() && !jsonObject.getString("use_code").equalsIgnoreCase("null")) {
                            appliedCouponLayout.setVisibility(View.VISIBLE);
                            appliedCodeText.setText(jsonObject.getString("use_code"));
                        } else {
                            appliedCouponLayout.setVisibility(View.GONE);
                        }
                        // New lists are assigned rather than cleared, so the lists an open sheet
                        // was built from are left untouched.
                        pointsDetails = new ArrayList<>();
                        sourceTypes = new ArrayList<>();
                        memberReviewPoints = new ArrayList<>();
                        JSONArray ptarray = jsonObject.getJSONArray("points_details");
                        for (int j = 0; j < ptarray.length(); j++) {
                            JSONObject obj = ptarray.getJSONObject(j);
                            try {
                                String getFrom = "";
                                // Maps each source code to a display label. An unrecognised code
                                // leaves the label empty, so a 10-point entry of that kind shows
                                // as "10 Points for ".
                                if (obj.getString("get_from").equalsIgnoreCase("self")) {
                                    getFrom = "Self Registration";
                                } else if (obj.getString("get_from").equalsIgnoreCase("ref")) {
                                    getFrom = "Reference";
                                } else if (obj.getString("get_from").equalsIgnoreCase("buy")) {
                                    getFrom = "Plan Purchased";
                                } else if (obj.getString("get_from").equalsIgnoreCase("adm_rvw")) {
                                    getFrom = "Admin Review";
                                } else if (obj.getString("get_from").equalsIgnoreCase("video")) {
                                    getFrom = "Testimonial Video";
                                } else if (obj.getString("get_from").equalsIgnoreCase("mem_rvw")) {
                                    getFrom = "Member Review";
                                    // Only member-review points are parsed as integers, because
                                    // only their total feeds the 250-point rule.
                                    memberReviewPoints.add(Integer.parseInt(obj.getString("points")));
                                }
                                // get_from is read before either add and points is read before the
                                // first add. A malformed entry throws before anything is appended,
                                // the inner catch skips it, and both lists stay the same length.
                                pointsDetails.add(obj.getString("points") + " Points for " + getFrom);
                                sourceTypes.add(obj.getString("get_from"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sums the member-review points into memberReviewTotal; for example,
                        // entries of 25 and 25 add 50.
                        if (memberReviewPoints.size() != 0) {
                            for (int k = 0; k < memberReviewPoints.size(); k++) {
                                memberReviewTotal = memberReviewTotal + memberReviewPoints.get(k);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing top-level field switches to the failure view with try-again.
                        // Fields already set from this element keep their values.
                        e.printStackTrace();
                        mainLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        tryAgainButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tryAgainButton.setVisibility(View.VISIBLE);
            }
        }, arg);
        // Same pattern as in claimReward: no retries, and one attempt may wait up to 500000 ms.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(ReferEarn.this).add(jsonArrayRequest);
    }

    /**
     * If WhatsApp is installed, opens a chat with the number in contact_support1 through the
     * api.whatsapp.com send link, limited to the WhatsApp package. Otherwise it shows a notice and
     * opens the Play Store listing through a market URI.
     */
    private void sendToWhatsApp(String type) {
        if (isWhatsAppInstalled()) {
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + getString(R.string.contact_support1)));
            startActivity(sendIntent);
        } else {
            AddMember.showMessage(this, getResources().getString(R.string.wsp_nt_avlbl), "i");
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
        // The matching flag becomes pending whether the chat or the store opened. showHowToEarn
        // then offers the Yes / Send Again prompt instead of Claim. Types other than the three
        // listed leave every flag unchanged.
        SharedPreferences claimedPref = getSharedPreferences("claimSp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = claimedPref.edit();
        if (type.equalsIgnoreCase("admin")) {
            editor.putString("ptAdminRv", "pending");
        }
        if (type.equalsIgnoreCase("member")) {
            editor.putString("ptMemberRv", "pending");
        }
        if (type.equalsIgnoreCase("video")) {
            editor.putString("ptVideo", "pending");
        }
        editor.apply();
        editor.commit();
    }

    /**
     * Makes the text bold and loops two alpha animations: out fades from 1.0 to 0.1, its end
     * starts in, and in's end starts out again. Each runs for 200 ms after a 400 ms offset, so one
     * dim-and-restore cycle takes about 1200 ms and repeats while the view is shown.
     */
    private void blinkText(final TextView textView) {
        textView.setTypeface(null, Typeface.BOLD);
        final Animation in = new AlphaAnimation(0.1f, 1.0f);
        in.setDuration(200);
        in.setStartOffset(400);
        final Animation out = new AlphaAnimation(1.0f, 0.1f);
        out.setDuration(200);
        out.setStartOffset(400);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.startAnimation(out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.startAnimation(in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starts with the fade-out, so the text begins fully visible and first dims after 400 ms.
        textView.startAnimation(out);
    }

    /**
     * Both numbers are parsed as doubles, so text that isn't a number throws
     * NumberFormatException. For example, points "120" and value "0.5" give "120 Points (60.0
     * Rs)". The product of two doubles always shows a decimal part, so a value of "1" gives "120.0
     * Rs".
     */
    private void showPoints(String points, String point_value, String point_usage) {
        pointsUsageText.setText(getResources().getString(R.string.you_cn_rdm) + point_usage + getResources().getString(R.string.prct_while_subs));
        pointsRsText.setText(points + " Points (" + Double.parseDouble(points) * Double.parseDouble(point_value) + " Rs)");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. The how-to-earn item opens the sheet only while the
        // try-again button isn't shown, so it does nothing after a failed load. Every item,
        // handled or not, returns true.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_howrefer:
                if (!tryAgainButton.isShown()) {
                    showHowToEarn();
                }
                break;

        }
        return true;
    }
}
