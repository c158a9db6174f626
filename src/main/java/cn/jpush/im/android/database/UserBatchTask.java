/*
 * Saves a list of contacts to the user table by running each one through
 * UserTable.saveOrUpdateUser inside execInTransaction, the method it supplies as a
 * DbExecutor.Transaction. The constructor captures the list and four flags, and every contact in
 * the list is saved with those same flags. The flags decide whether the blacklist, no-disturb and
 * friend columns are written when a row already exists, and whether change notification follows
 * such an update. Debug messages before and after the loop use a three-entry string table that the
 * static initializer XOR-decodes once.
 */
package cn.jpush.im.android.database;

import cn.jpush.im.android.conversation.ContactInfo;
import cn.jpush.im.android.image.Logger;

import java.util.List;

final class UserBatchTask implements DbExecutor.Transaction
{
    /**
     * Three decoded strings in slot order 0, 1, 2; slot 0 is the first argument of both debug
     * calls, slot 2 is logged before the loop and slot 1 after it.
     */
    private static final String[] strings;
    /**
     * Raw list whose elements must all be ContactInfo, because execInTransaction casts each one
     * and any other type ends the loop with a ClassCastException.
     */
    final List contacts;
    /**
     * Flags handed unchanged to saveOrUpdateUser for every contact; being final, they give one
     * save policy for the whole list.
     */
    final boolean includeBlacklist;
    final boolean includeFriend;
    final boolean includeNoDisturb;
    final boolean notifyChanged;

    /**
     * Arguments come in the order notify, blacklist, noDisturb, friend, which is the order
     * saveOrUpdateUser takes them after the contact; the list reference is stored as given.
     */
    UserBatchTask(List contactList, boolean notify, boolean blacklist, boolean noDisturb, boolean friend)
    {
        contacts = contactList;
        notifyChanged = notify;
        includeBlacklist = blacklist;
        includeNoDisturb = noDisturb;
        includeFriend = friend;
    }

    /**
     * Saves contacts in list order and discards the boolean each save returns, so a failed row
     * neither stops the loop nor changes the result, which is always null.
     */
    @Override
    public Object execInTransaction()
    {
        Logger.debug(strings[0], strings[2]);

        for (Object item : contacts)
        {
            ContactInfo contact = (ContactInfo)item;
            UserTable.saveOrUpdateUser(contact, notifyChanged, includeBlacklist, includeNoDisturb, includeFriend);
        }

        Logger.debug(strings[0], strings[1]);
        return null;
    }

    // Decodes the string table
    static
    {
        // One slot per decoded string; state starts at -1, so the first decoded string goes
        // through the default branch into slot 0.
        String[] table = new String[3];
        String current = "";
        int state = -1;
        int index = 0;

        outer:
        while (true)
        {
            char[] chars = current.toCharArray();
            int length = chars.length;
            int pos;
            int decode;

            // Both branches start at position 0; the decode flag only chooses whether the XOR step
            // or the end-of-string test runs first.
            if (length <= 1)
            {
                pos = 0;
                decode = 1;
            } else
            {
                pos = 0;
                decode = 0;
            }

            while (true)
            {
                if (decode != 0)
                {
                    int keyIndex = pos;

                    while (true)
                    {
                        char ch = chars[pos];
                        int key;

                        // The key is picked by position modulo 5, so the five keys repeat every
                        // five characters; for example, position 7 gives 7 % 5 = 2 and uses 37.
                        switch (keyIndex % 5)
                        {
                            case 0:
                                key = 75;
                                break;

                            case 1:
                                key = 34;
                                break;

                            case 2:
                                key = 37;
                                break;

                            case 3:
                                key = 96;
                                break;

                            default:
                                key = 94;
                                break;
                        }

                        chars[pos] = (char)(ch ^ key);
                        keyIndex++;

                        // Leaves after changing one character when the array is non-empty; the
                        // outer loop then resumes at keyIndex, one past that character.
                        if (length != 0)
                        {
                            break;
                        }

                        pos = length;
                    }

                    pos = keyIndex;
                    decode = 0;
                    continue;
                }

                // Once every character has been XORed, the result is interned and filed by the
                // state switch.
                if (length <= pos)
                {
                    String decoded = new String(chars).intern();

                    // The default branch fills slot 0 and state 0 fills slot 1, each resetting
                    // current; state 1 fills slot 2, publishes the table to strings and leaves
                    // both loops.
                    switch (state)
                    {
                        case 0:
                            table[index] = decoded;
                            index = 2;
                            current = "";
                            state = 1;
                            break;

                        case 1:
                            table[index] = decoded;
                            strings = table;
                            break outer;

                        default:
                            table[index] = decoded;
                            current = "";
                            state = 0;
                            index = 1;
                            break;
                    }

                    break;
                }

                decode = 1;
            }
        }
    }
}
