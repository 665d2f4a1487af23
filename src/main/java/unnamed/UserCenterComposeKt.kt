/*
 * Renders the user-center header and a separate sign-out button. userContent reads the current
 * user and VIP states from the view model and passes these plain values down. userStateSection
 * shows either a greeting with a login button or a welcome-back block with a back icon. vipCard
 * draws a VIP banner whose overlay depends on the VIP state, and vipSubtitle chooses its subtitle
 * text from string resources. Every tap is forwarded to an optional callback, and a null callback
 * makes the tap do nothing.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.usercenter.R

/**
 * Stacks the user section, a fixed 20dp gap and the VIP card in a column. The caller's modifier is
 * applied only to that outer column; the children size themselves.
 */
@Composable
fun userContent(
    modifier: Modifier = Modifier,
    viewModel: AccountViewModel,
    onLoginClick: (() -> Unit)? = null,
    onVipCardClick: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
) {
    // Both states are read once here as values, so the private sections never see the view model
    // and depend only on the snapshot passed in.
    val userState = viewModel.getUserState().value
    val vipState = viewModel.getVipState().value
    // The context is passed to vipCard because vipSubtitle is a plain, non-composable function and
    // needs Context.getString to resolve its text.
    val context = LocalContext.current

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        userStateSection(
            userState = userState,
            onLoginClick = onLoginClick,
            onBackClick = onBackClick,
        )
        Spacer(modifier = Modifier.height(20.dp))
        vipCard(vipState = vipState, context = context, onClick = onVipCardClick)
    }
}

/**
 * The preview renders in Russian to check how longer translated labels fit the fixed-size buttons
 * and the 220dp hint width.
 */
@Preview(locale = "ru", showBackground = true, showSystemUi = false)
@Composable
private fun userContentPreview() {
    // remember keeps a single view model across recompositions of the preview, so the NoVip state
    // set below is applied only once.
    val viewModel = remember {
        AccountViewModel().apply {
            setVipState(VipState.NoVip)
        }
    }
    userContent(viewModel = viewModel)
}

/**
 * Chooses a layout by UserState subtype. In the logged-out branch only the login button reacts to
 * taps, and in the logged-in branch only the back icon does.
 */
@Composable
private fun userStateSection(
    userState: UserState,
    onLoginClick: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
) {
    when (userState) {
        is UserState.LoggedOut -> {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = stringResource(R.string.hello),
                        color = Color(0xFF0F172A),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // The fixed 220dp width with one line and ellipsis keeps a long hint from
                    // pushing the login button off the row. For example, a translation wider than
                    // 220dp is cut off with "…".
                    Text(
                        text = stringResource(R.string.login_tig),
                        modifier = Modifier.width(220.dp),
                        color = Color(0x800F172A),
                        fontSize = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                
                // The pill button has a fixed size of 109x40dp. With a null onLoginClick it still
                // shows click feedback but does nothing.
                Box(
                    modifier = Modifier
                        .size(width = 109.dp, height = 40.dp)
                        .border(1.dp, Color(0xFF86B3FA), RoundedCornerShape(25.dp))
                        .clickable {
                            onLoginClick?.invoke()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // maxLines = 2 lets a longer translated label wrap inside the 40dp height
                    // instead of being cut to one line.
                    Text(
                        text = stringResource(R.string.login),
                        color = Color(0xFF3E84FF),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                    )
                }
            }
        }
        is UserState.LoggedIn -> {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This empty 40dp spacer matches the 40dp back icon at the other end. With
                // SpaceBetween, that makes the welcome column sit centred in the row.
                Spacer(modifier = Modifier.size(40.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(R.string.welcome_back),
                        color = Color(0xFF0F172A),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = userState.userName,
                        color = Color(0xCC0F172A),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The id line is added only when userId has non-whitespace content.
                    // getDisplayId decides how the id is formatted.
                    if (userState.userId.isNotBlank()) {
                        Text(
                            text = userState.getDisplayId(),
                            modifier = Modifier.padding(top = 2.dp),
                            color = Color(0xFF878B94),
                            fontSize = 10.sp,
                        )
                    }
                }
                
                // The modifier order matters here. size(40) then padding(10) leaves a 20dp inner
                // area, and clip, rotate and clickable all act on that inner area. So the icon is
                // turned 180 degrees, and taps register only inside the 20dp circle, not across
                // the full 40dp box.
                AsyncImage(model = com.ralbenex.commont.R.drawable.icon_black_back,
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .padding(10.dp)
                        .clip(CircleShape)
                        .rotate(180f)
                        .clickable {
                            onBackClick?.invoke()
                        })
            }
        }
    }
}

/**
 * The banner is 64dp tall and shows a background image with a state-dependent overlay. Both the
 * whole card and its inner button call the same onClick.
 */
@Composable
private fun vipCard(
    vipState: VipState,
    context: Context,
    onClick: (() -> Unit)? = null,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .clickable {
                onClick?.invoke()
            },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(16.dp)),
        ) {
            // The image is the first child of the Box, so every later child is drawn over it.
            // ContentScale.Crop fills the 64dp height even when the image's aspect ratio differs.
            AsyncImage(
                model = R.drawable.icon_vip_card_bg,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            when (vipState) {
                is VipState.NoVip -> {
                    // Non-VIP layout: the title and subtitle on the left, and an 88dp "open"
                    // button on the right.
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 26.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                            Text(
                                text = stringResource(R.string.vip_center),
                                color = Color.White,
                                fontSize = 16.sp
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = vipSubtitle(vipState, context),
                                color = Color.White,
                                fontSize = 12.sp
                            )
                        }
                        
                        Box(
                            modifier = Modifier
                                .size(width = 88.dp, height = 32.dp)
                                .background(Color.White, RoundedCornerShape(16.dp))
                                .clickable {
                                    onClick?.invoke()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // StepBased auto-size reduces the label from 13sp down to as little as
                            // 6sp so a long translation fits the 32dp-high button in up to two
                            // lines.
                            Text(
                                text = stringResource(R.string.open_vip),
                                modifier = Modifier.padding(horizontal = 8.dp),
                                color = Color(0xCC3D73FF),
                                autoSize = TextAutoSize.StepBased(minFontSize = 6.sp, maxFontSize = 13.sp),
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                            )
                        }
                    }
                }
                is VipState.Vip -> {
                    // Plan type 4 replaces the whole row with a single bold tip and no button, so
                    // on this card a tap is handled only by the card's own clickable.
                    if (vipState.vipType == 4) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 26.dp),
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            Text(
                                text = stringResource(R.string.user_center_f_vip_tip),
                                modifier = Modifier.fillMaxWidth(),
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    } else {
                        // Other VIP types reuse the non-VIP layout. The subtitle comes from
                        // vipSubtitle, and the button is 100dp wide instead of 88dp.
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 26.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                                Text(
                                    text = stringResource(R.string.vip_center),
                                    color = Color.White,
                                    fontSize = 16.sp
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                Text(
                                    text = vipSubtitle(vipState, context),
                                    color = Color.White,
                                    fontSize = 12.sp
                                )
                            }
                            Box(
                                modifier = Modifier
                                    .size(width = 100.dp, height = 32.dp)
                                    .background(Color.White, RoundedCornerShape(16.dp))
                                    .clickable {
                                        onClick?.invoke()
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                            Text(
                                text = stringResource(R.string.open_vip),
                                modifier = Modifier.padding(horizontal = 8.dp),
                                color = Color(0xCC3D73FF),
                                autoSize = TextAutoSize.StepBased(minFontSize = 6.sp, maxFontSize = 13.sp),
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center,
                                maxLines = 2
                            )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Resolves the banner subtitle in this priority order. NoVip gets the generic subtitle. For Vip,
 * non-blank info is returned as is. Otherwise plan types 0 to 4 map to fixed labels. Any other
 * type uses validTime plus the expiry suffix, or falls back to the generic subtitle. Example: type
 * 1 with info "  " skips the blank info and yields the monthly string followed by "VIP". Example:
 * type 9 with validTime "T" yields "T" followed by the mine_expire string.
 */
@Stable
private fun vipSubtitle(vipState: VipState, context: Context): String {
    return when (vipState) {
        is VipState.NoVip -> context.getString(R.string.vip_member_subtitle)
        // Non-blank details win over the label derived from the plan type.
        is VipState.Vip -> vipState.info?.takeIf { it.isNotBlank() } ?: when (vipState.vipType) {
            0 -> context.getString(R.string.weekly_member)
            // "VIP" is joined to the localized word with no separator, and it is the same literal
            // in every locale.
            1 -> context.getString(R.string.monthly) + "VIP"
            2 -> context.getString(R.string.semiannually) + "VIP"
            3 -> context.getString(R.string.annual_member)
            4 -> context.getString(R.string.user_center_f_vip_tip)
            else -> vipState.validTime?.takeIf { it.isNotBlank() }?.let {
                "$it${context.getString(R.string.mine_expire)}"
            } ?: context.getString(R.string.vip_member_subtitle)
        }
    }
}

/**
 * A full-width, 46dp-high outlined button whose whole area calls onClick. A null onClick leaves
 * the tap with no effect.
 */
@Composable
fun signOutButton(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // The caller's modifier is applied before the fixed width, height, border and click handling.
    // So padding passed in by the caller shrinks the visible button rather than surrounding it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(46.dp)
            .border(width = 1.dp, color = Color(0xFF3D73FF), shape = RoundedCornerShape(8.dp))
            .clickable { onClick?.invoke() },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.label_new_sign_out),
            color = Color(0xCC3D73FF),
            fontSize = 15.sp,
        )
    }
}
