/*
 * Links this app's data-bound layouts and binding variable ids to their binding classes for the
 * androidx data binding library. getDataBinder turns an R.layout id into a local code from 1 to 21
 * through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag string and constructs the
 * matching binding class. getLayoutId goes the other way, from a tag string to an R.layout id.
 * convertBrIdToString maps the BR integers to their names, and collectDependencies adds the base
 * adapters mapper. Every lookup table is filled once in a static initializer and is only read
 * after that.
 */
package com.renrovio.evterel;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.databinding.AnswersFragmentBindingImpl;
import com.renrovio.evterel.databinding.ItemAnswerBindingImpl;
import com.renrovio.evterel.databinding.ItemCardInterestBindingImpl;
import com.renrovio.evterel.databinding.ItemChannelBindingImpl;
import com.renrovio.evterel.databinding.ItemChannelMenuBindingImpl;
import com.renrovio.evterel.databinding.ItemChatRoomBindingImpl;
import com.renrovio.evterel.databinding.ItemFavouriteCommentsBindingImpl;
import com.renrovio.evterel.databinding.ItemInterestBindingImpl;
import com.renrovio.evterel.databinding.ItemInterestHeaderBindingImpl;
import com.renrovio.evterel.databinding.ItemMembersBindingImpl;
import com.renrovio.evterel.databinding.ItemReactionBindingImpl;
import com.renrovio.evterel.databinding.ItemSearchBindingImpl;
import com.renrovio.evterel.databinding.ItemShareBindingImpl;
import com.renrovio.evterel.databinding.ItemTendencesBindingImpl;
import com.renrovio.evterel.databinding.PrivacyTextFragmentBindingImpl;
import com.renrovio.evterel.databinding.ProfileFragmentBindingImpl;
import com.renrovio.evterel.databinding.ReactionsFragmentBindingImpl;
import com.renrovio.evterel.databinding.ShareActivityBindingImpl;
import com.renrovio.evterel.databinding.StadisticsFragmentBindingImpl;
import com.renrovio.evterel.databinding.TermsAndConditionsFragmentBindingImpl;
import com.renrovio.evterel.databinding.VideoFullscreenBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means a
   * layout this mapper does not handle; each code must stay positive and unique and must match a
   * case in the switch of getDataBinder.
   */
  private static final int LAYOUT_ANSWERSFRAGMENT = 1;

  private static final int LAYOUT_ITEMANSWER = 2;

  private static final int LAYOUT_ITEMCARDINTEREST = 3;

  private static final int LAYOUT_ITEMCHANNEL = 4;

  private static final int LAYOUT_ITEMCHANNELMENU = 5;

  private static final int LAYOUT_ITEMCHATROOM = 6;

  private static final int LAYOUT_ITEMFAVOURITECOMMENTS = 7;

  private static final int LAYOUT_ITEMINTEREST = 8;

  private static final int LAYOUT_ITEMINTERESTHEADER = 9;

  private static final int LAYOUT_ITEMMEMBERS = 10;

  private static final int LAYOUT_ITEMREACTION = 11;

  private static final int LAYOUT_ITEMSEARCH = 12;

  private static final int LAYOUT_ITEMSHARE = 13;

  private static final int LAYOUT_ITEMTENDENCES = 14;

  private static final int LAYOUT_PRIVACYTEXTFRAGMENT = 15;

  private static final int LAYOUT_PROFILEFRAGMENT = 16;

  private static final int LAYOUT_REACTIONSFRAGMENT = 17;

  private static final int LAYOUT_SHAREACTIVITY = 18;

  private static final int LAYOUT_STADISTICSFRAGMENT = 19;

  private static final int LAYOUT_TERMSANDCONDITIONSFRAGMENT = 20;

  private static final int LAYOUT_VIDEOFULLSCREEN = 21;

  /**
   * Keyed by R.layout resource id, with a value that is one of the 21 local codes above; the
   * initial capacity equals the number of entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(21);

  static {
    // A layout added here also needs a case in getDataBinder and a tag entry in
    // InnerLayoutIdLookup, or the two lookup directions will disagree.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.answers_fragment, LAYOUT_ANSWERSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_answer, LAYOUT_ITEMANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_card_interest, LAYOUT_ITEMCARDINTEREST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_channel, LAYOUT_ITEMCHANNEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_channel_menu, LAYOUT_ITEMCHANNELMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_chat_room, LAYOUT_ITEMCHATROOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_favourite_comments, LAYOUT_ITEMFAVOURITECOMMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_interest, LAYOUT_ITEMINTEREST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_interest_header, LAYOUT_ITEMINTERESTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_members, LAYOUT_ITEMMEMBERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_reaction, LAYOUT_ITEMREACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search, LAYOUT_ITEMSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_share, LAYOUT_ITEMSHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_tendences, LAYOUT_ITEMTENDENCES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.privacy_text_fragment, LAYOUT_PRIVACYTEXTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile_fragment, LAYOUT_PROFILEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reactions_fragment, LAYOUT_REACTIONSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_activity, LAYOUT_SHAREACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stadistics_fragment, LAYOUT_STADISTICSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.terms_and_conditions_fragment, LAYOUT_TERMSANDCONDITIONSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_fullscreen, LAYOUT_VIDEOFULLSCREEN);
  }

  /**
   * Single-root lookup, for example: R.layout.item_channel maps to code 4, the tag
   * "layout/item_channel_0" matches, and an ItemChannelBindingImpl is returned; an unknown layout
   * id returns null instead.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An R.layout id missing from the table yields 0, which skips the whole block and ends in the
    // null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be handled, so views from unrelated
      // layouts need no tag at all.
      final Object tag = view.getTag();
      if(tag == null) {
        // A handled layout whose root view has no tag fails here, before any case is chosen.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ANSWERSFRAGMENT: {
          // The constant string is the receiver of equals, so a tag that is not a String, or a
          // String with a different suffix, fails the test and falls to the
          // IllegalArgumentException below, which reports the received tag.
          if ("layout/answers_fragment_0".equals(tag)) {
            return new AnswersFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for answers_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMANSWER: {
          if ("layout/item_answer_0".equals(tag)) {
            return new ItemAnswerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_answer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCARDINTEREST: {
          if ("layout/item_card_interest_0".equals(tag)) {
            return new ItemCardInterestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_card_interest is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHANNEL: {
          if ("layout/item_channel_0".equals(tag)) {
            return new ItemChannelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_channel is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHANNELMENU: {
          if ("layout/item_channel_menu_0".equals(tag)) {
            return new ItemChannelMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_channel_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHATROOM: {
          if ("layout/item_chat_room_0".equals(tag)) {
            return new ItemChatRoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_chat_room is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFAVOURITECOMMENTS: {
          if ("layout/item_favourite_comments_0".equals(tag)) {
            return new ItemFavouriteCommentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_favourite_comments is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINTEREST: {
          if ("layout/item_interest_0".equals(tag)) {
            return new ItemInterestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_interest is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINTERESTHEADER: {
          if ("layout/item_interest_header_0".equals(tag)) {
            return new ItemInterestHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_interest_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEMBERS: {
          if ("layout/item_members_0".equals(tag)) {
            return new ItemMembersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_members is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMREACTION: {
          if ("layout/item_reaction_0".equals(tag)) {
            return new ItemReactionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_reaction is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCH: {
          if ("layout/item_search_0".equals(tag)) {
            return new ItemSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSHARE: {
          if ("layout/item_share_0".equals(tag)) {
            return new ItemShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_share is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTENDENCES: {
          if ("layout/item_tendences_0".equals(tag)) {
            return new ItemTendencesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_tendences is invalid. Received: " + tag);
        }
        case  LAYOUT_PRIVACYTEXTFRAGMENT: {
          if ("layout/privacy_text_fragment_0".equals(tag)) {
            return new PrivacyTextFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for privacy_text_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_PROFILEFRAGMENT: {
          if ("layout/profile_fragment_0".equals(tag)) {
            return new ProfileFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for profile_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_REACTIONSFRAGMENT: {
          if ("layout/reactions_fragment_0".equals(tag)) {
            return new ReactionsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reactions_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SHAREACTIVITY: {
          if ("layout/share_activity_0".equals(tag)) {
            return new ShareActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_STADISTICSFRAGMENT: {
          if ("layout/stadistics_fragment_0".equals(tag)) {
            return new StadisticsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stadistics_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TERMSANDCONDITIONSFRAGMENT: {
          if ("layout/terms_and_conditions_fragment_0".equals(tag)) {
            return new TermsAndConditionsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for terms_and_conditions_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOFULLSCREEN: {
          if ("layout/video_fullscreen_0".equals(tag)) {
            return new VideoFullscreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_fullscreen is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts outside the table, because every one of the 21 codes has a case
    // that either returns or throws.
    return null;
  }

  /**
   * Multi-root variant: a null or empty array returns null, and only the first view's tag is
   * checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases, so a handled layout whose first view is tagged falls through to
      // the null return, while an untagged first view still throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once; HashMap would also accept a null key, but this check makes the
    // result independent of the table.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // HashMap.get returns null for an unknown tag, and the null check prevents an unboxing
    // NullPointerException, so unknown tags also give 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds exactly one mapper, from the androidx base adapters library, and a new list
    // and mapper are built on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder for the id-to-name table: Java runs its static initializer only the first time
   * sKeys is accessed, so the table is built on the first call to convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 5 equals the number of entries; each key must equal the value of the BR constant
     * with the same name.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      // Id 0 is reserved for the "_all" entry, which matches BR._all.
      sKeys.put(0, "_all");
      sKeys.put(1, "channel");
      sKeys.put(2, "channelroom");
      sKeys.put(3, "chatroom");
      sKeys.put(4, "member");
    }
  }

  /**
   * Tag-to-layout table used by getLayoutId; each key must be the exact string that getDataBinder
   * tests for the same layout, or a tag could resolve here but be rejected there.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Initial capacity 21 matches the number of entries and the 21 local layout codes.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(21);

    static {
      // Each tag is the layout's resource name with a "layout/" prefix and a "_0" suffix, the same
      // form that getDataBinder compares against the root view's tag.
      sKeys.put("layout/answers_fragment_0", R.layout.answers_fragment);
      sKeys.put("layout/item_answer_0", R.layout.item_answer);
      sKeys.put("layout/item_card_interest_0", R.layout.item_card_interest);
      sKeys.put("layout/item_channel_0", R.layout.item_channel);
      sKeys.put("layout/item_channel_menu_0", R.layout.item_channel_menu);
      sKeys.put("layout/item_chat_room_0", R.layout.item_chat_room);
      sKeys.put("layout/item_favourite_comments_0", R.layout.item_favourite_comments);
      sKeys.put("layout/item_interest_0", R.layout.item_interest);
      sKeys.put("layout/item_interest_header_0", R.layout.item_interest_header);
      sKeys.put("layout/item_members_0", R.layout.item_members);
      sKeys.put("layout/item_reaction_0", R.layout.item_reaction);
      sKeys.put("layout/item_search_0", R.layout.item_search);
      sKeys.put("layout/item_share_0", R.layout.item_share);
      sKeys.put("layout/item_tendences_0", R.layout.item_tendences);
      sKeys.put("layout/privacy_text_fragment_0", R.layout.privacy_text_fragment);
      sKeys.put("layout/profile_fragment_0", R.layout.profile_fragment);
      sKeys.put("layout/reactions_fragment_0", R.layout.reactions_fragment);
      sKeys.put("layout/share_activity_0", R.layout.share_activity);
      sKeys.put("layout/stadistics_fragment_0", R.layout.stadistics_fragment);
      sKeys.put("layout/terms_and_conditions_fragment_0", R.layout.terms_and_conditions_fragment);
      sKeys.put("layout/video_fullscreen_0", R.layout.video_fullscreen);
    }
  }
}
