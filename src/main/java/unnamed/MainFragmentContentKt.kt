/*
 * Builds the main screen. MainFragmentContent reads the orientation from AdaptiveUiValuesProvider
 * and passes it, together with sub-models taken from MainFragmentViewModel, to MainContent.
 * MainContent stacks the banner, feature, album, tutorial and inspiration sections, with ad slots
 * between them. These sections sit in a scrolling column inside a pull-to-refresh container, with
 * a floating ad pinned below the column. A guide overlay and the update-notes content are composed
 * around them. A pull writes the refresh value into isUpdateNotesVisible, which then decides
 * whether the update notes show.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.ad.AdDisplayPosition
import com.ralbenex.commont.base.windowadapter.AdaptiveUiValuesProvider
import com.ralbenex.telsatec.mainfragment.ui.LandscapeBannerFeaturedFeatures
import com.ralbenex.telsatec.mainfragment.ui.featuredfeatures.FeaturedFeatures
import com.ralbenex.telsatec.mainfragment.ui.mianbanner.MainBanner
import com.ralbenex.telsatec.mainfragment.ui.quickfeatures.QuickFeaturesState
import com.ralbenex.telsatec.mainfragment.ui.recentalbums.RecentAlbums

/**
 * Emits its sections in a fixed order with no container of its own, so it relies on the caller's
 * Column to stack them vertically; every section receives the same orientation value.
 */
@Composable
fun MainContent(
    screenOrientation: Int,
    mainBannerViewModel: BaseMainBannerViewModel,
    featureDispatcher: FeatureDispatcher,
    quickFeaturesState: QuickFeaturesState,
    moreFeaturesModel: MoreFeaturesModel,
    recentAlbumsState: RecentAlbumsState,
    customAlbumsViewModel: CustomAlbumsViewModel,
    tutorialViewModel: TutorialViewModel,
    recPicturesViewModel: InspiredViewModel,
) {
    // 1 selects the landscape banner layout
    if (screenOrientation == 1) {
        LandscapeBannerFeaturedFeatures(Modifier, mainBannerViewModel = mainBannerViewModel, featureDispatcher = featureDispatcher)
    } else {
        // Any value other than 1, such as 0, takes this path and shows the banner and the featured
        // features as two separate sections instead of one combined landscape block.
        MainBanner(Modifier, 0, mainBannerViewModel = mainBannerViewModel)
        FeaturedFeatures(Modifier, 0, featureDispatcher = featureDispatcher)
    }
    QuickFeatures(Modifier, orientation = screenOrientation, state = quickFeaturesState)
    MoreFeatures(Modifier, orientation = screenOrientation, model = moreFeaturesModel)
    // One ad sits between the feature sections and the album sections, and a second ad follows the
    // last content section.
    AdSlot(position = AdDisplayPosition.MainYouPhoto)
    RecentAlbums(Modifier, orientation = screenOrientation, state = recentAlbumsState)
    CustomAlbums(Modifier, orientation = screenOrientation, viewModel = customAlbumsViewModel)
    Tutorial(Modifier, orientation = screenOrientation, viewModel = tutorialViewModel)
    Inspired(Modifier, recPicturesViewModel = recPicturesViewModel, orientation = screenOrientation)
    AdSlot(position = AdDisplayPosition.MainFix)
    // The trailing spacer keeps the last section clear of the navigation bar inset, with 18dp of
    // extra space beyond it.
    Spacer(modifier = Modifier
        .navigationBarsPadding()
        .padding(bottom = 18.dp))
}

@Composable
fun MainFragmentContent(viewModel: MainFragmentViewModel) {
    AdaptiveUiValuesProvider(Modifier, false) { screenOrientation ->
        Box {
            // The refresh callback's value is stored in isUpdateNotesVisible, so a pull sets
            // whether UpdateNotesContent below is shown.
            PullTopToRefreshContainer(
                Modifier,
                onRefresh = { viewModel.isUpdateNotesVisible = it }
            ) {
                Column {
                    // weight(1f) gives this scrolling column all the height left over after the
                    // floating ad, so that ad stays fixed at the bottom while the sections scroll.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(Color(0xFFFAFAFB))
                            .verticalScroll(rememberScrollState())
                    ) {
                        MainContent(
                            screenOrientation = screenOrientation,
                            mainBannerViewModel = viewModel.mainBannerViewModel,
                            featureDispatcher = viewModel.featureDispatcher,
                            quickFeaturesState = viewModel.quickFeaturesState,
                            moreFeaturesModel = viewModel.moreFeaturesModel,
                            recentAlbumsState = viewModel.recentAlbumsState,
                            customAlbumsViewModel = viewModel.customAlbumsViewModel,
                            tutorialViewModel = viewModel.tutorialViewModel,
                            recPicturesViewModel = viewModel.recPicturesViewModel,
                        )
                    }
                    AdSlot(
                        modifier = Modifier.navigationBarsPadding(),
                        position = AdDisplayPosition.MainFloat
                    )
                }
            }

            // It is declared after the refresh container inside the same Box, so Box stacking
            // draws it on top of the scrolling content.
            GuideAction(Modifier, state = viewModel.guideActionState,
                orientation = screenOrientation)
        }

        // Confirm and route clicks go back to the view model, which owns the visibility flag read
        // here.
        UpdateNotes.UpdateNotesContent(
            screenOrientation,
            isVisible = viewModel.isUpdateNotesVisible,
            onConfirm = viewModel::dismissUpdateNotes,
            onClickRoute = viewModel::onHandleRoute
        )
    }
}
