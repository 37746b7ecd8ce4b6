/*
 * Binds the views of the activity_select_generate_tool layout to typed final fields so callers can
 * reach them without their own lookups. Callers either inflate the layout through one of the
 * inflate overloads or hand an existing root view to bind, and both paths end in bind. bind looks
 * up 43 child ids in a fixed order and stops at the first one that is absent. It then throws with
 * that id's resource name, so a binding object exists only when every view was found. The fields
 * are final and set once in the private constructor, and the object keeps no other state.
 */
package com.bean.client.feature.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.feature.voice.R;
import com.bean.client.voice.ui.GeneratePromptEditText;

/** Select Generate Tool 界面视图绑定类 */
@SuppressWarnings("checkstyle:Indentation")
public final class ActivitySelectGenerateToolBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the root it receives to ConstraintLayout,
   * so this type must match the root element of the layout.
   */
  @NonNull private final ConstraintLayout rootView;

  /**
   * Each public field holds the descendant found under the matching R.id entry in bind, such as
   * back_button here. The declared type must match the layout's element at that id.
   * findChildViewById returns an unchecked generic result, so a mismatch surfaces as a
   * ClassCastException when the local variable in bind is assigned, not as the missing-view
   * exception.
   */
  @NonNull public final FrameLayout backButton;

  @NonNull public final ConstraintLayout bottomBar;

  @NonNull public final TextView btnChangePrompt;

  @NonNull public final LinearLayout btnConfirmPrompt;

  @NonNull public final TextView btnModifyInfographic;

  @NonNull public final TextView btnModifyPpt;

  @NonNull public final TextView btnRefreshInfographic;

  @NonNull public final TextView btnRefreshPpt;

  @NonNull public final TextView btnSubmit;

  /**
   * The infographic and ppt fields come in pairs, such as card, check, icon, subtitle, template
   * grid, section, title and the refresh and modify buttons. Each one is looked up separately in
   * bind, so the layout must provide both ids of every pair.
   */
  @NonNull public final FrameLayout cardInfographic;

  @NonNull public final FrameLayout cardPpt;

  @NonNull public final ImageView checkInfographic;

  @NonNull public final ImageView checkPpt;

  @NonNull public final ConstraintLayout contentContainer;

  @NonNull public final ScrollView contentScroll;

  @NonNull public final ImageView iconInfographic;

  @NonNull public final ImageView iconPpt;

  @NonNull public final ProgressBar progressRefreshInfographic;

  @NonNull public final ProgressBar progressRefreshPpt;

  @NonNull public final ProgressBar progressSubmit;

  @NonNull public final ProgressBar progressTemplatesInfographic;

  @NonNull public final ProgressBar progressTemplatesPpt;

  @NonNull public final ImageView promptClose;

  @NonNull public final View promptDivider;

  /**
   * Typed as GeneratePromptEditText rather than a framework widget. The layout must declare that
   * class, or a subclass of it, at R.id.prompt_editor, or binding fails.
   */
  @NonNull public final GeneratePromptEditText promptEditor;

  @NonNull public final FrameLayout promptFieldContainer;

  @NonNull public final TextView promptFieldTitle;

  @NonNull public final LinearLayout promptOptionsContainer;

  /**
   * Typed as plain View, so any widget at R.id.prompt_overlay satisfies the lookup. Only its
   * presence is checked.
   */
  @NonNull public final View promptOverlay;

  @NonNull public final ConstraintLayout promptPanel;

  @NonNull public final ScrollView promptScroll;

  @NonNull public final ConstraintLayout promptScrollContent;

  @NonNull public final TextView promptTitle;

  @NonNull public final TextView sectionTitle;

  @NonNull public final TextView subtitleInfographic;

  @NonNull public final TextView subtitlePpt;

  @NonNull public final LinearLayout templateGridInfographic;

  @NonNull public final LinearLayout templateGridPpt;

  @NonNull public final LinearLayout templateSectionInfographic;

  @NonNull public final LinearLayout templateSectionPpt;

  @NonNull public final TextView templateTitleInfographic;

  @NonNull public final TextView templateTitlePpt;

  @NonNull public final LinearLayout toolStack;

  private ActivitySelectGenerateToolBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull FrameLayout backButton,
                                            @NonNull ConstraintLayout bottomBar,
                                            @NonNull TextView btnChangePrompt,
                                            @NonNull LinearLayout btnConfirmPrompt,
                                            @NonNull TextView btnModifyInfographic,
                                            @NonNull TextView btnModifyPpt,
                                            @NonNull TextView btnRefreshInfographic,
                                            @NonNull TextView btnRefreshPpt,
                                            @NonNull TextView btnSubmit,
                                            @NonNull FrameLayout cardInfographic,
                                            @NonNull FrameLayout cardPpt,
                                            @NonNull ImageView checkInfographic,
                                            @NonNull ImageView checkPpt,
                                            @NonNull ConstraintLayout contentContainer,
                                            @NonNull ScrollView contentScroll,
                                            @NonNull ImageView iconInfographic,
                                            @NonNull ImageView iconPpt,
                                            @NonNull ProgressBar progressRefreshInfographic,
                                            @NonNull ProgressBar progressRefreshPpt,
                                            @NonNull ProgressBar progressSubmit,
                                            @NonNull ProgressBar progressTemplatesInfographic,
                                            @NonNull ProgressBar progressTemplatesPpt,
                                            @NonNull ImageView promptClose,
                                            @NonNull View promptDivider,
                                            @NonNull GeneratePromptEditText promptEditor,
                                            @NonNull FrameLayout promptFieldContainer,
                                            @NonNull TextView promptFieldTitle,
                                            @NonNull LinearLayout promptOptionsContainer,
                                            @NonNull View promptOverlay,
                                            @NonNull ConstraintLayout promptPanel,
                                            @NonNull ScrollView promptScroll,
                                            @NonNull ConstraintLayout promptScrollContent,
                                            @NonNull TextView promptTitle,
                                            @NonNull TextView sectionTitle,
                                            @NonNull TextView subtitleInfographic,
                                            @NonNull TextView subtitlePpt,
                                            @NonNull LinearLayout templateGridInfographic,
                                            @NonNull LinearLayout templateGridPpt,
                                            @NonNull LinearLayout templateSectionInfographic,
                                            @NonNull LinearLayout templateSectionPpt,
                                            @NonNull TextView templateTitleInfographic,
                                            @NonNull TextView templateTitlePpt,
                                            @NonNull LinearLayout toolStack) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomBar = bottomBar;
    this.btnChangePrompt = btnChangePrompt;
    this.btnConfirmPrompt = btnConfirmPrompt;
    this.btnModifyInfographic = btnModifyInfographic;
    this.btnModifyPpt = btnModifyPpt;
    this.btnRefreshInfographic = btnRefreshInfographic;
    this.btnRefreshPpt = btnRefreshPpt;
    this.btnSubmit = btnSubmit;
    this.cardInfographic = cardInfographic;
    this.cardPpt = cardPpt;
    this.checkInfographic = checkInfographic;
    this.checkPpt = checkPpt;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.iconInfographic = iconInfographic;
    this.iconPpt = iconPpt;
    this.progressRefreshInfographic = progressRefreshInfographic;
    this.progressRefreshPpt = progressRefreshPpt;
    this.progressSubmit = progressSubmit;
    this.progressTemplatesInfographic = progressTemplatesInfographic;
    this.progressTemplatesPpt = progressTemplatesPpt;
    this.promptClose = promptClose;
    this.promptDivider = promptDivider;
    this.promptEditor = promptEditor;
    this.promptFieldContainer = promptFieldContainer;
    this.promptFieldTitle = promptFieldTitle;
    this.promptOptionsContainer = promptOptionsContainer;
    this.promptOverlay = promptOverlay;
    this.promptPanel = promptPanel;
    this.promptScroll = promptScroll;
    this.promptScrollContent = promptScrollContent;
    this.promptTitle = promptTitle;
    this.sectionTitle = sectionTitle;
    this.subtitleInfographic = subtitleInfographic;
    this.subtitlePpt = subtitlePpt;
    this.templateGridInfographic = templateGridInfographic;
    this.templateGridPpt = templateGridPpt;
    this.templateSectionInfographic = templateSectionInfographic;
    this.templateSectionPpt = templateSectionPpt;
    this.templateTitleInfographic = templateTitleInfographic;
    this.templateTitlePpt = templateTitlePpt;
    this.toolStack = toolStack;
  }

  /**
   * Returns the view passed to bind, typed as ConstraintLayout. It is the view an activity would
   * pass to setContentView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent. The result is detached and its root gets no layout
   * params from a parent.
   */
  @NonNull
  public static ActivitySelectGenerateToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally adds it to parent, and binds it. If attachToParent is true,
   * parent must be non-null because addView is called on it directly.
   */
  @NonNull
  public static ActivitySelectGenerateToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given. The parent is still used to
    // build the root's layout params, and inflate then returns the layout's own root rather than
    // the parent. That returned root is what bind needs.
    View root = inflater.inflate(R.layout.activity_select_generate_tool, parent, false);
    // The root is attached here, after inflation, so attaching happens only on request. The add
    // comes before bind, so a missing view throws only after the root has already joined parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads finish here, so the same checks apply whether the view came from
    // inflation or from elsewhere.
    return bind(root);
  }

  /**
   * Looks up every required view under rootView and returns a populated binding. If any view is
   * missing it throws NullPointerException naming the first absent id. It can be used on a view
   * that was inflated elsewhere, as long as the view holds this layout.
   */
  @NonNull
  public static ActivitySelectGenerateToolBinding bind(@NonNull View rootView) {
    // Written before each lookup, so when a lookup fails, this variable still holds the id that
    // was not found.
    int id;
    // Labeled block: any failed lookup breaks out to the error path below the block. Only full
    // success reaches the return inside it. The lookups run in alphabetical order of field name,
    // so the error names the first missing id in that order, even when several are absent.
    missingId: {
      id = R.id.back_button;
      // findChildViewById searches the descendants of rootView for the id and returns null when
      // none matches. The assignment to a FrameLayout local is where a wrongly typed view would
      // fail.
      FrameLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        // Leaves the block at once. Later lookups are skipped and id stays at R.id.back_button.
        break missingId;
      }

      id = R.id.bottom_bar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_change_prompt;
      TextView btnChangePrompt = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePrompt == null) {
        break missingId;
      }

      id = R.id.btn_confirm_prompt;
      LinearLayout btnConfirmPrompt = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPrompt == null) {
        break missingId;
      }

      id = R.id.btn_modify_infographic;
      TextView btnModifyInfographic = ViewBindings.findChildViewById(rootView, id);
      if (btnModifyInfographic == null) {
        break missingId;
      }

      id = R.id.btn_modify_ppt;
      TextView btnModifyPpt = ViewBindings.findChildViewById(rootView, id);
      if (btnModifyPpt == null) {
        break missingId;
      }

      id = R.id.btn_refresh_infographic;
      TextView btnRefreshInfographic = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshInfographic == null) {
        break missingId;
      }

      id = R.id.btn_refresh_ppt;
      TextView btnRefreshPpt = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshPpt == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      TextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.card_infographic;
      FrameLayout cardInfographic = ViewBindings.findChildViewById(rootView, id);
      if (cardInfographic == null) {
        break missingId;
      }

      id = R.id.card_ppt;
      FrameLayout cardPpt = ViewBindings.findChildViewById(rootView, id);
      if (cardPpt == null) {
        break missingId;
      }

      id = R.id.check_infographic;
      ImageView checkInfographic = ViewBindings.findChildViewById(rootView, id);
      if (checkInfographic == null) {
        break missingId;
      }

      id = R.id.check_ppt;
      ImageView checkPpt = ViewBindings.findChildViewById(rootView, id);
      if (checkPpt == null) {
        break missingId;
      }

      id = R.id.content_container;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.icon_infographic;
      ImageView iconInfographic = ViewBindings.findChildViewById(rootView, id);
      if (iconInfographic == null) {
        break missingId;
      }

      id = R.id.icon_ppt;
      ImageView iconPpt = ViewBindings.findChildViewById(rootView, id);
      if (iconPpt == null) {
        break missingId;
      }

      id = R.id.progress_refresh_infographic;
      ProgressBar progressRefreshInfographic = ViewBindings.findChildViewById(rootView, id);
      if (progressRefreshInfographic == null) {
        break missingId;
      }

      id = R.id.progress_refresh_ppt;
      ProgressBar progressRefreshPpt = ViewBindings.findChildViewById(rootView, id);
      if (progressRefreshPpt == null) {
        break missingId;
      }

      id = R.id.progress_submit;
      ProgressBar progressSubmit = ViewBindings.findChildViewById(rootView, id);
      if (progressSubmit == null) {
        break missingId;
      }

      id = R.id.progress_templates_infographic;
      ProgressBar progressTemplatesInfographic = ViewBindings.findChildViewById(rootView, id);
      if (progressTemplatesInfographic == null) {
        break missingId;
      }

      id = R.id.progress_templates_ppt;
      ProgressBar progressTemplatesPpt = ViewBindings.findChildViewById(rootView, id);
      if (progressTemplatesPpt == null) {
        break missingId;
      }

      id = R.id.prompt_close;
      ImageView promptClose = ViewBindings.findChildViewById(rootView, id);
      if (promptClose == null) {
        break missingId;
      }

      id = R.id.prompt_divider;
      View promptDivider = ViewBindings.findChildViewById(rootView, id);
      if (promptDivider == null) {
        break missingId;
      }

      id = R.id.prompt_editor;
      // Uses the app's own editor class. A plain EditText at this id would be found but would fail
      // the cast on assignment.
      GeneratePromptEditText promptEditor = ViewBindings.findChildViewById(rootView, id);
      if (promptEditor == null) {
        break missingId;
      }

      id = R.id.prompt_field_container;
      FrameLayout promptFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (promptFieldContainer == null) {
        break missingId;
      }

      id = R.id.prompt_field_title;
      TextView promptFieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (promptFieldTitle == null) {
        break missingId;
      }

      id = R.id.prompt_options_container;
      LinearLayout promptOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (promptOptionsContainer == null) {
        break missingId;
      }

      id = R.id.prompt_overlay;
      // Typed as plain View, so this check only confirms that some view exists at
      // R.id.prompt_overlay.
      View promptOverlay = ViewBindings.findChildViewById(rootView, id);
      if (promptOverlay == null) {
        break missingId;
      }

      id = R.id.prompt_panel;
      ConstraintLayout promptPanel = ViewBindings.findChildViewById(rootView, id);
      if (promptPanel == null) {
        break missingId;
      }

      id = R.id.prompt_scroll;
      ScrollView promptScroll = ViewBindings.findChildViewById(rootView, id);
      if (promptScroll == null) {
        break missingId;
      }

      id = R.id.prompt_scroll_content;
      ConstraintLayout promptScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (promptScrollContent == null) {
        break missingId;
      }

      id = R.id.prompt_title;
      TextView promptTitle = ViewBindings.findChildViewById(rootView, id);
      if (promptTitle == null) {
        break missingId;
      }

      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.subtitle_infographic;
      TextView subtitleInfographic = ViewBindings.findChildViewById(rootView, id);
      if (subtitleInfographic == null) {
        break missingId;
      }

      id = R.id.subtitle_ppt;
      TextView subtitlePpt = ViewBindings.findChildViewById(rootView, id);
      if (subtitlePpt == null) {
        break missingId;
      }

      id = R.id.template_grid_infographic;
      LinearLayout templateGridInfographic = ViewBindings.findChildViewById(rootView, id);
      if (templateGridInfographic == null) {
        break missingId;
      }

      id = R.id.template_grid_ppt;
      LinearLayout templateGridPpt = ViewBindings.findChildViewById(rootView, id);
      if (templateGridPpt == null) {
        break missingId;
      }

      id = R.id.template_section_infographic;
      LinearLayout templateSectionInfographic = ViewBindings.findChildViewById(rootView, id);
      if (templateSectionInfographic == null) {
        break missingId;
      }

      id = R.id.template_section_ppt;
      LinearLayout templateSectionPpt = ViewBindings.findChildViewById(rootView, id);
      if (templateSectionPpt == null) {
        break missingId;
      }

      id = R.id.template_title_infographic;
      TextView templateTitleInfographic = ViewBindings.findChildViewById(rootView, id);
      if (templateTitleInfographic == null) {
        break missingId;
      }

      id = R.id.template_title_ppt;
      TextView templateTitlePpt = ViewBindings.findChildViewById(rootView, id);
      if (templateTitlePpt == null) {
        break missingId;
      }

      id = R.id.tool_stack;
      // Last of the 43 lookups. Reaching the return below means every earlier one found its view.
      LinearLayout toolStack = ViewBindings.findChildViewById(rootView, id);
      if (toolStack == null) {
        break missingId;
      }

      // The root itself is never looked up. It is cast to ConstraintLayout here, so a root of
      // another type throws ClassCastException rather than the missing-view error.
      return new ActivitySelectGenerateToolBinding((ConstraintLayout) rootView, backButton,
          bottomBar, btnChangePrompt, btnConfirmPrompt, btnModifyInfographic, btnModifyPpt,
          btnRefreshInfographic, btnRefreshPpt, btnSubmit, cardInfographic, cardPpt,
          checkInfographic, checkPpt, contentContainer, contentScroll, iconInfographic, iconPpt,
          progressRefreshInfographic, progressRefreshPpt, progressSubmit,
          progressTemplatesInfographic, progressTemplatesPpt, promptClose, promptDivider,
          promptEditor, promptFieldContainer, promptFieldTitle, promptOptionsContainer,
          promptOverlay, promptPanel, promptScroll, promptScrollContent, promptTitle, sectionTitle,
          subtitleInfographic, subtitlePpt, templateGridInfographic, templateGridPpt,
          templateSectionInfographic, templateSectionPpt, templateTitleInfographic,
          templateTitlePpt, toolStack);
    }
    // Reached only through a break, so id is the first absent view. For example, if back_button
    // and bottom_bar exist but btn_change_prompt does not, id is R.id.btn_change_prompt.
    // getResourceName turns it into a package:id/btn_change_prompt style name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails fast with a NullPointerException instead of returning a binding with null fields. This
    // keeps the @NonNull promise on every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
