/*
 * Robolectric tests for the app's predicates over URIs, component names, typed values and contact
 * tree nodes, and for a consumer that marks selection in that tree. Each predicate is also
 * combined through androidx Predicate's or, and and negate, checking that they compose as plain
 * predicates.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.net.Uri;

import androidx.core.util.Predicate;

import com.melvavel.imsdk.contact.bean.FirstNode;
import com.melvavel.imsdk.contact.bean.SecondNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PredicatesTest {
    @Test
    public void authorityPredicateMatchesTheAuthorityAndCombines() {
        // Only a URI whose authority equals the given one passes; the file URI lacks it and fails.
        Predicate files = new AuthorityPredicate("files.example");
        assertTrue(files.test(Uri.parse("content://files.example/a.png")));
        assertFalse(files.test(Uri.parse("content://other.example/a.png")));
        assertFalse(files.test(Uri.parse("file:///sdcard/a.png")));

        Predicate media = new AuthorityPredicate("media.example");
        Uri mediaUri = Uri.parse("content://media.example/1");
        // For mediaUri files is false and media true, so or gives true, and gives false, and
        // negating files gives true.
        assertTrue(files.or(media).test(mediaUri));
        assertFalse(files.and(media).test(mediaUri));
        assertTrue(files.negate().test(mediaUri));
    }

    @Test
    public void componentNamePredicateMatchesOneComponent() {
        ComponentName main = new ComponentName("cn.melvavel.im", "cn.melvavel.im.Main");
        Predicate predicate = new ComponentNamePredicate(main);
        assertTrue(predicate.test(new ComponentName("cn.melvavel.im", "cn.melvavel.im.Main")));
        assertFalse(predicate.test(new ComponentName("cn.melvavel.im", "cn.melvavel.im.Other")));
        // A null component gives false rather than an exception.
        assertFalse(predicate.test(null));
        assertFalse(predicate.negate().test(main));
    }

    @Test
    public void typedPredicateTestsOnlyValuesOfItsClass() {
        Predicate<String> nonEmpty = value -> !value.isEmpty();
        // Non-String values and null give false without reaching nonEmpty, which would throw on
        // null.
        Predicate typed = new TypedPredicate(String.class, nonEmpty);
        assertTrue(typed.test("text"));
        assertFalse(typed.test(""));
        assertFalse(typed.test(42));
        assertFalse(typed.test(null));
        assertTrue(typed.or(value -> value instanceof Integer).test(42));
    }

    @Test
    public void nodePredicatesAndTheSelectionConsumerWorkOnTheContactTree() {
        SecondNode bob = new SecondNode(""), carol = new SecondNode("");
        bob.setFriendUserUID("100000002");
        carol.setFriendUserUID("100000003");
        FirstNode friends = new FirstNode(), empty = new FirstNode();
        friends.setChildNode(new ArrayList<>(Arrays.asList(bob, carol)));
        SecondNode probe = new SecondNode("");
        // The match rests on uid 100000002, set as bob's friend uid and probe's peer uid; carol,
        // with 100000003, is not matched.
        probe.setPeerUid("100000002");
        Set<SecondNode> chosen = new HashSet<>(Collections.singletonList(probe));

        assertTrue(new NodeSetPredicate(chosen).test(bob));
        // An empty set matches nothing, so the or leaves carol's result false.
        assertFalse(new NodeSetPredicate(chosen).or(new NodeSetPredicate(new HashSet<>())).test(carol));
        assertTrue(new ForwardNodePredicate().test(bob));
        assertFalse(new ForwardNodePredicate().test(friends));
        // A group with children passes; empty was given none and fails.
        assertTrue(new FirstNodePredicate().test(friends));
        assertFalse(new FirstNodePredicate().test(empty));
        assertFalse(new FirstNodePredicate().negate().test(friends));

        // After both consumers run on the group, bob, who matches chosen, is selected, carol is
        // not, and the group is expanded but not itself selected.
        new NodeSelectionConsumer(chosen, true).andThen(new NodeSelectionConsumer(chosen, false)).accept(friends);
        assertTrue(bob.isSelected());
        assertFalse(carol.isSelected());
        assertTrue(friends.isExpanded());
        assertFalse(friends.isSelected());
    }
}
